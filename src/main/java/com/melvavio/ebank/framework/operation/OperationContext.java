package com.melvavio.ebank.framework.operation;

import java.util.HashMap;
import java.util.Map;

/**
 * The inputs and outputs of one operation call.
 */
public class OperationContext {

	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}
}
