/*
 * Converts bean property values to and from the strings that XMLUtil stores in XML, and tells
 * XMLUtil which properties to skip. convert turns Clob text into a string, Blob bytes into Base64,
 * booleans into Y or N, dates into yyyyMMddHHmmss text, and a property named password into AES128
 * ciphertext under the configured report.export.password.key. revert undoes each mapping from a
 * string and also parses the numeric types. The checks run in a fixed order, so a type match is
 * taken before the password name is looked at.
 */
package com.melvavio.topreport.reportmng.build.action;

import com.melvavio.ebank.framework.security.EncryptFactory;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.XMLUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.hibernate.Hibernate;

import org.apache.commons.codec.binary.Base64;

/**
 * 自定义的Clob/Blob/Date值转换器<br/>
 * 
 */
public class MyXmlBeanConvertor implements XMLUtil.IConvertor {

	/**
	 * Property names that filter reports as skipped; the no-argument constructor fills it with six
	 * entries.
	 */
	public List<String> ignores = new ArrayList<String>();

	public MyXmlBeanConvertor() {
		ignores.add("parameters");
		ignores.add("fields");
		ignores.add("childNum");
		ignores.add("createdTime");
		ignores.add("parent");
		ignores.add("children");
	}

	/**
	 * Replaces the default list entirely, so a caller that still wants the six default names must
	 * pass them too.
	 */
	public MyXmlBeanConvertor(String... ignores) {
		this.ignores = Arrays.asList(ignores);
	}

	public Object convert(Class type, String name, Object value) {
		if (value == null) return null;

		if (Clob.class.isAssignableFrom(type)) {
			Clob clob = (Clob) value;
			String xml = null;
			Reader in= null;
			try {
				in = clob.getCharacterStream();
				xml = IOUtils.toString(in);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) in.close();
				} catch (IOException e) {
				}
			}
			return xml;
		} else if (Blob.class.isAssignableFrom(type)) {
			Blob blob = (Blob) value;
			String xml = null;
			InputStream in = null;
			try {
				in = blob.getBinaryStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, len);
				}
				xml = Base64.encodeBase64String(bytes.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) in.close();
				} catch (IOException e) {
				}
			}
			return xml;
		} else if (type == boolean.class || type == Boolean.class) {
			// Only Boolean.TRUE gives Y; false and any other object give N.
			return Boolean.TRUE.equals(value) ? "Y" : "N";
		} else if (Date.class.isAssignableFrom(type)) {
			// Fourteen digits from year to second with no separators; milliseconds are dropped, so
			// a round trip through revert loses them.
			return new SimpleDateFormat("yyyyMMddHHmmss").format(value);
		} else if ("password".equalsIgnoreCase(name)) {
			return EncryptFactory.getEncryption(EncryptFactory.Algorithm.AES128).encrypt((String) value,
					ReportConfigUtils.getConfiguration().getString("report.export.password.key"));
		} else {
			return value;
		}
	}

	public Object revert(Class type, String name, Object value) {
		// Empty strings revert to null for every type, so an empty text value cannot be restored
		// as an empty string.
		if (value == null || "".equals(value)) return null;

		// Any non-empty value must be a String, since every branch below parses from it.
		String str = (String) value;
		if (Clob.class == type) {
			return Hibernate.createClob(str);
		} else if (Blob.class == type) {
			try {
				byte[] bytes = Base64.decodeBase64(str);
				return Hibernate.createBlob(bytes);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else if (type == boolean.class || type == Boolean.class) {
			// Anything other than exactly Y, including y, reverts to false.
			return "Y".equals(str);
		} else if (Integer.class == type || int.class == type) {
			return Integer.valueOf(str);
		} else if (Long.class == type || long.class == type) {
			return Long.valueOf(str);
		} else if (Double.class == type || double.class == type) {
			return Double.valueOf(str);
		} else if (BigDecimal.class == type) {
			return new BigDecimal(str);
		} else if (Date.class == type) {
			try {
				// A ParseException yields null rather than propagating.
				return new SimpleDateFormat("yyyyMMddHHmmss").parse(str);
			} catch (ParseException e) {
				return null;
			}
		} else if ("password".equalsIgnoreCase(name)) {
			// Reached only when no type branch above matched, mirroring convert; the same
			// configuration key decrypts.
			return EncryptFactory.getEncryption(EncryptFactory.Algorithm.AES128).decrypt((String) value,
					ReportConfigUtils.getConfiguration().getString("report.export.password.key"));
		} else {
			return value;
		}
	}

	public boolean filter(String field) {
		return ignores.contains(field);
	}
}
