/*
 * Loads commquery.properties once, when the class initializes, into a static map from id to bean,
 * and get looks ids up in that map. Each key is split at its first dot into an id and a suffix
 * that picks the field it fills, so keys of one id gather into the same bean whatever their order.
 * Translator methods are resolved while loading, not per request.
 */
package com.melvavio.ebank.framework.web.commQuery;

import com.melvavio.commquery.config.bean.base.ICommonQueryBaseBean;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletRequest;

/**
 * The configuration of a CommQuery id, read from commquery.properties:
 * <pre>
 * &lt;id&gt;=&lt;getter or updater class&gt;
 * &lt;id&gt;.operation=&lt;OPCaller id&gt;        (an operation that no updater calls)
 * &lt;id&gt;.entity=&lt;entity class&gt;          (what each record of that operation fills)
 * &lt;id&gt;.translate.&lt;property&gt;=&lt;class&gt;.&lt;method&gt;   (adds &lt;property&gt;Name to each row)
 * </pre>
 */
public class CommonQueryBean implements ICommonQueryBaseBean {

	private static final String OPERATION = ".operation";

	private static final String ENTITY = ".entity";

	private static final String TRANSLATE = ".translate.";

	/**
	 * Built during class initialization, so a missing file, an unknown key or an unresolvable
	 * translator makes the class unusable, not just a single request fail.
	 */
	private static final Map<String, CommonQueryBean> BEANS = load();

	private final String id;

	private String className;

	private String operation;

	private String entity;

	private final Map<String, Method> translators = new LinkedHashMap<String, Method>();

	private CommonQueryBean(String id) {
		this.id = id;
	}

	/**
	 * @return the configuration of the id, or null when there is none
	 */
	public static CommonQueryBean get(String id) {
		// A null id returns null without consulting the map.
		return id == null ? null : BEANS.get(id);
	}

	private static Map<String, CommonQueryBean> load() {
		Properties props = new Properties();
		InputStream in = CommonQueryBean.class.getClassLoader().getResourceAsStream("commquery.properties");
		try {
			props.load(in);
			in.close();
			Map<String, CommonQueryBean> beans = new LinkedHashMap<String, CommonQueryBean>();
			for (String key : props.stringPropertyNames()) {
				String value = props.getProperty(key).trim();
				// The key is split at its first dot: a.translate.status gives id a, while a bare
				// key a is its own id and holds the class name.
				String id = key.indexOf('.') < 0 ? key : key.substring(0, key.indexOf('.'));
				CommonQueryBean bean = beans.get(id);
				if (bean == null) {
					bean = new CommonQueryBean(id);
					beans.put(id, bean);
				}
				if (key.equals(id)) {
					bean.className = value;
				} else if (key.equals(id + OPERATION)) {
					bean.operation = value;
				} else if (key.equals(id + ENTITY)) {
					bean.entity = value;
				} else if (key.startsWith(id + TRANSLATE)) {
					// The value is split at its last dot: pkg.Codes.name gives class pkg.Codes and
					// method name, which must take (ICommonQueryBaseBean, String, ServletRequest).
					// The map key is the text after .translate., such as status.
					int dot = value.lastIndexOf('.');
					bean.translators.put(key.substring((id + TRANSLATE).length()), Class.forName(value.substring(0, dot))
							.getMethod(value.substring(dot + 1), ICommonQueryBaseBean.class, String.class, ServletRequest.class));
				} else {
					// Any other suffix, such as a.entityx, stops loading instead of being ignored.
					throw new IllegalStateException("unknown commquery key " + key);
				}
			}
			return beans;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getClassName() {
		return className;
	}

	public String getOperation() {
		return operation;
	}

	public String getEntity() {
		return entity;
	}

	/**
	 * The same map instance is handed to every request for the id.
	 */
	public Map<String, Method> getTranslators() {
		return translators;
	}
}
