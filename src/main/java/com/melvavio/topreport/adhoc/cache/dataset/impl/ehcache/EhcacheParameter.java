/*
 * Defines one public string constant, MEM_SIZE, whose value is mem_size.
 */
package com.melvavio.topreport.adhoc.cache.dataset.impl.ehcache;

public class EhcacheParameter {
	public static final String MEM_SIZE = "mem_size";
}
