/*
 * Converts SerRoot object graphs to and from XML with one shared XStream instance. The constructor
 * registers the annotations of the classes found in SerRoot's package and turns off reference
 * tracking. It limits what can be read back to null, primitives, arrays, collections, maps, a few
 * value types and those model classes. Each from overload casts the parsed object to SerRoot and
 * calls linkNodes before returning it, while the to methods write XML to a stream or return it as
 * a String.
 */
package com.melvavio.topreport.demo.serialization;

import com.melvavio.topreport.adhoc.utils.ClassUtils;
import com.melvavio.topreport.demo.serialization.model.SerRoot;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SerModelParseEngine {
	/**
	 * Built eagerly at class load, so the package scan and annotation processing run once for the
	 * process.
	 */
	private static SerModelParseEngine INSTANCE = new SerModelParseEngine();

	private XStream xstream = null;

	private SerModelParseEngine() {
		xstream = new XStream();
		xstream.autodetectAnnotations(true);
		// With NO_REFERENCES an object reached twice is written out twice instead of as a
		// reference.
		xstream.setMode(XStream.NO_REFERENCES);
		// Package.toString() starts with "package ", so cutting that prefix turns "package
		// com.a.b" into "com.a.b".
		String pkg = SerRoot.class.getPackage().toString().substring("package ".length());

		Set<Class<?>> clazz = ClassUtils.getClasses(pkg, false);

		Class[] clazzArr = new Class[clazz.size()];

		int i = 0;
		for (Iterator<Class<?>> it = clazz.iterator(); it.hasNext();) {
			Class<?> element = it.next();
			clazzArr[i] = element;
			i++;
		}

		xstream.processAnnotations(clazzArr);

		// NONE resets permissions to deny everything; only the types allowed by the following
		// calls can be read back.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypes(new Class[] { String.class, Date.class, java.sql.Date.class, java.sql.Timestamp.class, BigDecimal.class,
				BigInteger.class });
		xstream.allowTypes(clazzArr);
	}

	public static final SerModelParseEngine getInstance() {
		return INSTANCE;
	}

	public SerRoot from(InputStream input) {
		SerRoot root = (SerRoot) xstream.fromXML(input);
		root.linkNodes();
		return root;
	}

	public SerRoot from(File file) {
		SerRoot root = (SerRoot) xstream.fromXML(file);
		root.linkNodes();
		return root;
	}

	public SerRoot from(String xmlString) {
		SerRoot root = (SerRoot) xstream.fromXML(xmlString);
		root.linkNodes();
		return root;
	}

	public void to(SerRoot root, OutputStream output) {
		xstream.toXML(root, output);
	}

	public String to(SerRoot root) {

		String xml = null;
		ByteArrayOutputStream output = null;
		try {
			output = new ByteArrayOutputStream();
			to(root, output);
			xml = new String(output.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);

		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			}
		}

		return xml;
	}

}
