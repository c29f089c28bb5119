package com.melvavio.commquery.result;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One dataset of an update: its parameters and its records, each a map of field to value with
 * the record's state (1 insert, 2 update, 3 delete) under "recordState".
 */
public class UpdateResultBean {

	public static final String RECORD_STATE = "recordState";

	private final Map<String, String> parameters;

	private final Iterator<Map<String, String>> records;

	private Map<String, String> current;

	public UpdateResultBean(Map<String, String> parameters, List<Map<String, String>> records) {
		this.parameters = parameters;
		this.records = records.iterator();
	}

	public boolean hasNext() {
		return records.hasNext();
	}

	public Map next() {
		current = records.next();
		return current;
	}

	/**
	 * @return the state of the record that next() gave last, 0 when it has none
	 */
	public int getRecodeState() {
		String state = current == null ? null : current.get(RECORD_STATE);
		return state == null || state.trim().length() == 0 ? 0 : Integer.parseInt(state.trim());
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public Map<String, String> getParameters() {
		return new HashMap<String, String>(parameters);
	}
}
