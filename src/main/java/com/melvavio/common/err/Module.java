package com.melvavio.common.err;

/**
 * Module codes that exceptions are raised under.
 */
public class Module {

	public static final String SYSTEM_MODULE = "BS";
}
