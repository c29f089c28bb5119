/*
 * Copies the wrapped request's parameters into its own map when constructed, keeping only the
 * first value of each name. Later setParameter calls change what getParameter and getParameterMap
 * return without touching the original request.
 */
package com.melvavio.ebank.framework.web.commQuery;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A CommQuery request: each parameter holds one String value, also in getParameterMap.
 */
public class CommQueryServletRequest extends HttpServletRequestWrapper {

	private final Map<String, String> parameters = new HashMap<String, String>();

	public CommQueryServletRequest(HttpServletRequest request) {
		super(request);
		for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			parameters.put(name, request.getParameter(name));
		}
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	@SuppressWarnings({ "rawtypes" })
	public Map getParameterMap() {
		// Values are single Strings, not the String[] arrays the servlet API normally gives, and
		// the view is read-only; changes go through setParameter.
		return Collections.unmodifiableMap(parameters);
	}
}
