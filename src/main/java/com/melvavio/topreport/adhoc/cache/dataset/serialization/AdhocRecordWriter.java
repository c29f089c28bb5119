/*
 * Declares a sink taking one map-shaped record per write call, then close.
 */
package com.melvavio.topreport.adhoc.cache.dataset.serialization;

import java.util.Map;

/**
 * Row Iterator output
 */
public interface AdhocRecordWriter {
	
	public void write(Map<String,Object> record);
	
	public void close();

}
