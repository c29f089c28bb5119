/*
 * Converts between the Adhoc model and its XML form with XStream. The constructor registers the
 * annotations of the classes in this package and limits which types may be read; the reader,
 * stream and classpath entry points all read text and funnel into parseFromXML, which can check it
 * against adhoc.xsd first. toXML and toFile go the other way, swapping the root tag XStream writes
 * for a namespaced one.
 */
package com.melvavio.topreport.adhoc.xml;

import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;
import com.melvavio.topreport.adhoc.utils.ClassUtils;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdhocParseEngine {

	private final static transient Log log = LogFactory.getLog(AdhocParseEngine.class);

	private XStream xstream;
	private boolean enableValidate = true;
	
	public AdhocParseEngine() {
		xstream = new XStream();

		xstream.autodetectAnnotations(true);
		// 序列化时不使用引用
		xstream.setMode(XStream.NO_REFERENCES);

		// 注册本包下所有类的注解
		String pkg = Adhoc.class.getPackage().toString()
				.substring("package ".length());
		// pkg is the package name with the leading "package " text removed; its classes are
		// collected so their aliases can be registered.
		Set<Class<?>> clazz = ClassUtils.getClasses(pkg, false);
		Class[] clazzArr = new Class[clazz.size()];
		int i = 0;

		for (Iterator<Class<?>> it = clazz.iterator(); it.hasNext();) {
			clazzArr[i] = it.next();
			i++;
		}
		// Registering up front lets element names such as bandTitle map to their classes before
		// any of them has been seen.
		xstream.processAnnotations(clazzArr);
		// 只读取本包的类和XStream默认允许的常用类型
		XStream.setupDefaultSecurity(xstream);
		// A single star admits classes in this package but not in its subpackages.
		xstream.allowTypesByWildcard(new String[] { pkg + ".*" });
	}

	private AdhocValidator getValidator(){
		return new AdhocValidator("adhoc.xsd");
	}
	
	public AdhocParseEngine(boolean enableValidate) {
		// this() runs the full XStream setup before the flag is set.
		this();
		this.enableValidate = enableValidate;
	}

	public Adhoc parseFromXML(String xml) {
		Adhoc result = null;
		if (StringUtils.isNotBlank(xml)) {
			// Null or blank text, or text that fails validation, gives null instead of an
			// exception.
			if (
					StringUtils.isNotBlank(xml) 
					&& (
							(!enableValidate)
							//启用了xsd验证
							|| (enableValidate && getValidator().validate(xml))
							)
					
					) {
				// The root element must map to Adhoc, otherwise the cast throws.
				result = (Adhoc) xstream.fromXML(xml);
			}
		}

		return result;
	}

	public Adhoc parseFromClasspath(ClassLoader classLoader, String relativePath) {
		// A missing resource yields a null stream, which flows through to a null result.
		InputStream in = classLoader.getResourceAsStream(relativePath);
		return parseFromInputstream(in);
	}
	
	public Adhoc parseFromReader(Reader reader) {
		String xml = null;
		if (null != reader) {
			try {
				xml = IOUtils.toString(reader);
			} catch (IOException e) {
				throw new AdhocRuntimeException(e);
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new AdhocRuntimeException(e);
				}
			}
		}
		return parseFromXML(xml);
	}

	public Adhoc parseFromInputstream(InputStream in){
		String xml = null;
		if (null != in) {
			try {
				// The bytes are always decoded as UTF-8.
				xml = IOUtils.toString(in, "UTF-8");
			} catch (IOException e) {
				throw new AdhocRuntimeException(e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					throw new AdhocRuntimeException(e);
				}
			}
		}
		return parseFromXML(xml);
	}
	
	public String toXML(Adhoc adhoc){
		String result = null;
		StringBuffer sb = 
			new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<adhoc xmlns=\"http://www.vendor.example/topreport/adhoc\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		String xstreamXml = xstream.toXML(adhoc);
		// XStream output begins with "<adhoc", so cutting those six characters keeps the rest:
		// "<adhoc id="r1">..." becomes the header followed by " id="r1">...".
		if (StringUtils.isNotBlank(xstreamXml))
		{
			// 去掉xstream生成的"<adhoc"开头，替换为带命名空间的根元素
			sb.append(xstreamXml.substring("<adhoc".length()));
			result = sb.toString();
		}
		return result;
	}
	
	public void toFile(Adhoc adhoc, String file) {
		String xml = toXML(adhoc);
		if (StringUtils.isNotBlank(xml)) {
			File f = new File(file);
			// An existing file is deleted and recreated so the new text does not mix with old
			// content; when toXML gives nothing, the file is left untouched.
			if (f.exists() && f.isFile()) {
				f.delete();
			}
			Writer writer = null;
			try {
				f.createNewFile();
			} catch (IOException e) {
				if (log.isErrorEnabled()) {
					log.error("create xml file error:", e);
				}
				throw new RuntimeException(e);
			}
			try {
				writer = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
				writer.write(xml);
				writer.close();
			} catch (IOException e) {
				if (log.isErrorEnabled()) {
					log.error("write xml file error:", e);
				}
				throw new RuntimeException(e);
			} finally {
				if (null != writer) {
					try {
						writer.close();
					} catch (IOException e) {
						if (log.isErrorEnabled()) {
							log.error("close xml file error:", e);
						}
						throw new RuntimeException(e);
					}
				}
			}
		}
	}
}
