package com.melvavio.ebank.framework.web.commQuery;

import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.exception.AppException;

import java.beans.PropertyDescriptor;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * A CommQuery update.
 */
public abstract class BaseUpdate {

	private HttpServletRequest httpReq;

	public abstract UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean, HttpServletRequest request,
			HttpServletResponse response) throws AppException;

	void setHttpReq(HttpServletRequest httpReq) {
		this.httpReq = httpReq;
	}

	public HttpServletRequest getHttpReq() {
		return httpReq;
	}

	/**
	 * Copies the values of a record onto the bean's properties of the same names. A String
	 * property takes the value as it is; others get it converted (true, 1 and Y are true for a
	 * boolean), a blank value being null, which leaves a primitive untouched. Keys without a writable property are skipped.
	 */
	public static void mapToObject(Object bean, Map row) {
		for (Object entry : row.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			String name = String.valueOf(e.getKey());
			String value = e.getValue() == null ? null : String.valueOf(e.getValue());
			try {
				PropertyDescriptor pd = PropertyUtils.getPropertyDescriptor(bean, name);
				if (pd == null || pd.getWriteMethod() == null) {
					continue;
				}
				Object converted = convert(pd.getPropertyType(), value);
				if (converted != null || !pd.getPropertyType().isPrimitive()) {
					pd.getWriteMethod().invoke(bean, converted);
				}
			} catch (Exception ex) {
				throw new IllegalArgumentException("cannot set " + name + "=" + value, ex);
			}
		}
	}

	private static Object convert(Class<?> type, String value) {
		if (type == String.class) {
			return value;
		}
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		String v = value.trim();
		if (type == Integer.class || type == int.class) {
			return Integer.valueOf(v);
		}
		if (type == Boolean.class || type == boolean.class) {
			return Boolean.valueOf("true".equalsIgnoreCase(v) || "1".equals(v) || "Y".equalsIgnoreCase(v));
		}
		return ConvertUtils.convert(v, type);
	}
}
