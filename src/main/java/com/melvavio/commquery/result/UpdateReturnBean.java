package com.melvavio.commquery.result;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an updater answers: named values for the page.
 */
public class UpdateReturnBean {

	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	public Map<String, String> getParameters() {
		return parameters;
	}
}
