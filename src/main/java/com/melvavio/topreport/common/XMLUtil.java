/*
 * Converts report entities to and from dom4j elements for export and import. parseObject writes
 * one element per bean, with a class attribute naming the bean's class and one child per readable
 * property. readObjects walks an element tree: an element with no class attribute is a container
 * and is recursed into, and each element that has one becomes a bean through readObject, keyed by
 * its id. readObject only instantiates classes on the CLASSES list. An optional IConvertor filters
 * property names and transforms values both ways. The select helpers then pick beans of one exact
 * class out of the id-keyed map.
 */
package com.melvavio.topreport.common;

import com.melvavio.topreport.entity.TRpAdhoc;
import com.melvavio.topreport.entity.TRpAdhocDatasetRef;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetCatalog;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetFieldEditor;
import com.melvavio.topreport.entity.TRpDatasetFieldFormat;
import com.melvavio.topreport.entity.TRpDatasetParam;
import com.melvavio.topreport.entity.TRpDatasource;
import com.melvavio.topreport.entity.TRpDynamicTemplate;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.entity.TRpTemplate;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XMLUtil {

	public static final String ROOT = "topreport";
	public static final String ATTR_TYPE = "type";
	public static final String ADHOC = "adhoc";
	public static final String REPORT = "report";
	public static final String DATASOURCE = "datasource";
	public static final String DATASET = "dataset";
	public static final String DATASET_CATALOG = "datasetCatalog";
	public static final String DYNTEMPLATE = "dynTemplate";
	public static final String EDITOR = "editor";
	public static final String PARAM = "param";
	public static final String TEMPLATE = "template";
	public static final String FORMAT = "format";
	public static final String FIELD = "field";
	public static final String ADHOC_REF = "adhocref";

	public static final String _DATASET = "datasets";
	public static final String _DATASOURCE = "datasources";
	public static final String _DATASET_CATALOG = "datasetCatalogs";
	public static final String _DYNTEMPLATE = "dynTemplates";
	public static final String _EDITOR = "editors";
	public static final String _PARAM = "params";
	public static final String _TEMPLATE = "templates";
	public static final String _FORMAT = "formats";
	public static final String _FIELD = "fields";
	public static final String _ADHOC_REF = "adhocrefs";

	/** The classes ReportExportAction writes: the only ones an imported file may name. */
	private static final List<String> CLASSES = Arrays.asList(TRpReport.class.getName(), TRpAdhoc.class.getName(),
			TRpAdhocDatasetRef.class.getName(), TRpDatasource.class.getName(), TRpTemplate.class.getName(),
			TRpDynamicTemplate.class.getName(), TRpDatasetParam.class.getName(), TRpDatasetFieldEditor.class.getName(),
			TRpDataset.class.getName(), TRpDatasetCatalog.class.getName(), TRpDatasetField.class.getName(),
			TRpDatasetFieldFormat.class.getName());

	/**
	 * Equivalent to passing no convertor: every property is written, with its value unconverted.
	 */
	public static Element parseObject(Object bean, String nodeName) {
		return parseObject(bean, nodeName, null);
	}

	/**
	 * 将对象bean转出为XML的元素（Element），元素的属性作为标签传出
	 * 
	 * @param bean
	 *            需要转换的对象
	 * @param nodeName
	 *            元素的名称
	 * @param c
	 *            过滤节点并转换值，可为null
	 */
	public static Element parseObject(Object bean, String nodeName,
			IConvertor c) {
		// DocumentHelper.createElement makes a detached element; the caller attaches it to a
		// parent.
		Element element = DocumentHelper.createElement(nodeName);
		// A null bean yields an empty element with no class attribute, which readObjects would
		// later treat as a container.
		if (bean != null) {
			PropertyDescriptor[] pd = PropertyUtils
					.getPropertyDescriptors(bean.getClass());
			for (PropertyDescriptor p : pd) {
				// The getClass pseudo-property becomes the class attribute rather than a child;
				// readObject reads it back from there.
				if ("class".equals(p.getName())) {
					element.addAttribute("class", bean.getClass().getName());
				} else {
					String node_id = p.getName();
					// A true filter result skips the property entirely, so no child element is
					// written for it.
					if (c != null && c.filter(node_id)) {
						continue;
					}
					Object node_value = null;
					try {
						node_value = PropertyUtils.getProperty(bean, node_id);
						if (c != null) {
							node_value = c.convert(p.getPropertyType(),
									node_id, node_value);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Element el = element.addElement(node_id);
					// A null value, or a getter or convert that threw, gives an empty child; on
					// import its text is "", so a null desc returns as "" unless revert maps it
					// back.
					if (node_value != null) {
						el.setText(String.valueOf(node_value));
					}
				}
			}
			return element;
		}
		return element;
	}

	/**
	 * The == comparison matches the exact class only, not subclasses. Keys are the bean's id read
	 * by BeanUtils as a String, so two beans with the same id keep whichever comes later in
	 * iteration. A null map value throws NullPointerException at getClass.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Map<String, T> selectMapByClass(Map<String, Object> map,
			Class<T> c) {
		Map<String, T> rs = new HashMap<String, T>();
		for (String key : map.keySet()) {
			Object val = map.get(key);
			if ((Class<T>) val.getClass() == c) {
				try {
					rs.put(BeanUtils.getProperty(val, "id"),
							(T) val);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rs;
	}

	/**
	 * Uses the same exact-class test as selectMapByClass; the list order follows the source map's
	 * key iteration, not document order.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> selectListByClass(Map<String, Object> map,
			Class<T> c) {
		List<T> rs = new ArrayList<T>();
		for (String key : map.keySet()) {
			Object val = map.get(key);
			if ((Class<T>) val.getClass() == c) {
				try {
					rs.add((T) val);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rs;
	}

	/**
	 * Returns the first exact-class match in key iteration order, or null if there is none; when
	 * several match, that order decides which is returned.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T selectOneByClass(Map<String, Object> map,
			Class<T> c) {
		for (String key : map.keySet()) {
			Object val = map.get(key);
			if ((Class<T>) val.getClass() == c) {
				return (T) val;
			}
		}
		return null;
	}

	/**
	 * @param el
	 * @param c
	 *            过滤节点并转换值
	 */
	@SuppressWarnings({ "unchecked" })
	public static Map<String, Object> readObjects(Element el, IConvertor c) {
		Map<String, Object> map = new HashMap<String, Object>();
		if ("".equals(el.attributeValue("class"))
				|| el.attributeValue("class") == null) {
			List<Element> elements = el.elements();
			for (Object eobj : elements) {
				Element element = (Element) eobj;
				map.putAll(readObjects(element, c));
			}
			return map;
		} else {
			// readObject returns null for a rejected class; getProperty on null then throws, the
			// exception is printed, and that element adds nothing.
			Object obj = readObject(el, c);
			try {
				// The cast requires a String id; any other id type throws here and the bean is
				// left out.
				map.put((String) PropertyUtils.getProperty(obj, "id"), obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	public static Object readObject(Element el, IConvertor c) {
		String className = el.attributeValue("class");
		Object bean = null;
		try {
			// This check runs before Class.forName, so a name outside the list never loads or
			// instantiates a class; the catch below prints the exception and the method returns
			// null.
			if (!CLASSES.contains(className)) {
				throw new IllegalArgumentException("class not importable: " + className);
			}
			// The class needs an accessible no-argument constructor.
			bean = (Class.forName(className)).newInstance();
			PropertyDescriptor[] pd = PropertyUtils.getPropertyDescriptors(bean
					.getClass());
			for (PropertyDescriptor p : pd) {
				if (!"class".equals(p.getName())) {
					String node_id = p.getName();
					if (c != null && c.filter(node_id)) {
						continue;
					}
					// Only a direct child named after the property is read; if that child is
					// missing, the property keeps its constructor default.
					Element element = el.element(node_id);
					try {
						if (element != null) {
							// The text is a String, and PropertyUtils does no type conversion, so
							// a non-String property needs revert to supply the right type or the
							// set fails and is skipped.
							Object node_value = element.getText();
							if (c != null) {
								node_value = c.revert(p.getPropertyType(),
										node_id, node_value);
							}
							PropertyUtils.setProperty(bean, node_id, node_value);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Per-property failures are caught inside the loop, so a partly filled bean is still
			// returned.
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * filter is checked first on both export and import. convert maps a property value to what is
	 * written. revert maps the element's text back. Both receive the property's declared type and
	 * name.
	 */
	public static interface IConvertor {

		public abstract boolean filter(String propertyId);

		public abstract Object convert(Class clazz, String propertyId,
				Object propertyValue);

		public abstract Object revert(Class clazz, String propertyId,
				Object propertyValue);

	}

}
