/*
 * Reads named values from one row, which may be a JDBC ResultSet, a Map or a bean with getters.
 * getObject picks the source, and the typed getters take its string form and parse it. getMap
 * exposes the whole row as a map.
 */
package com.melvavio.topreport.adhoc.print.jasper.record;

import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class JRARecord {

	private Object bean;

	public JRARecord(Object bean) {
		this.bean = bean;
	}

	public String getString(String key) {
		// A null value comes back as the text "null", which the Integer, Long and Float getters
		// then fail to parse.
		return String.valueOf(getObject(key));
	}

	public Integer getInteger(String key) {
		return Integer.valueOf(getString(key));
	}

	public Long getLong(String key) {
		return Long.valueOf(getString(key));
	}

	public Float getFloat(String key) {
		return Float.valueOf(getString(key));
	}

	public Double getDouble(String key) {
		// Any exception while reading also gives 0, including a missing getter, so this getter
		// never fails.
		Double d = 0d;
		try {
			String s = getString(key);
			d = Double.valueOf(s);
		} catch (Exception nfe) {
			// unparsable values count as 0
		}
		return d;
	}

	public Date getDate(String key) {
		// TODO 日期
		throw new UnsupportedOperationException("//TODO 获取日期");
	}

	public Object getObject(String key) {
		Object result = null;
		// 数据可以是 ResultSet、Map，否则按 POJO 的 getter 读取
		if (bean instanceof ResultSet) {
			try {
				// Reads from the row the cursor is on, so the cursor must already be positioned on
				// a row.
				result = ((ResultSet) bean).getObject(key);
			} catch (SQLException e) {
				throw new AdhocRuntimeException(e);
			}
		} else if (bean instanceof Map) {
			result = ((Map<?, ?>) bean).get(key);
		} else {
			result = invokeGetter(key);
		}
		return result;
	}

	private Object invokeGetter(String key) {
		Object result = null;
		Method md = null;
		// For the key "amount", this tries a public no-argument getAmount, then isAmount, and
		// otherwise fails.
		String suffix = StringUtils.capitalize(key);
		try {
			md = bean.getClass().getMethod(new StringBuilder("get").append(suffix).toString());
		} catch (Exception e) {
			try {
				md = bean.getClass().getMethod(new StringBuilder("is").append(suffix).toString());
			} catch (Exception e1) {
				throw new AdhocRuntimeException("cannot find getter.");
			}
		}
		try {
			result = md.invoke(bean);
		} catch (Exception e) {
			throw new AdhocRuntimeException(e);
		}
		return result;
	}

	public Map<String, Object> getMap() {
		if (bean instanceof Map)
			return (Map<String, Object>) bean;
		else
			return JSONObject.fromObject(bean);
	}
}
