/*
 * Makes a new HtLog for the class on every call.
 */
package com.melvavio.common.log;

public class HtLogFactory {

	public static HtLog getLogger(Class<?> clazz) {
		return new HtLog(clazz);
	}
}
