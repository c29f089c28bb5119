package com.melvavio.common.err;

/**
 * Result codes that exceptions are raised with.
 */
public class Rescode {

	public static final String DEFAULT_RESCODE = "BS00012";
}
