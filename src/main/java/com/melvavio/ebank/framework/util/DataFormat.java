package com.melvavio.ebank.framework.util;

public class DataFormat {

	/**
	 * True for null, an empty or a blank string.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}
}
