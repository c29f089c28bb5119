/*
 * Declares a cursor over map-shaped records, plus count, position and close.
 */
package com.melvavio.topreport.adhoc.cache.dataset.serialization;

import java.util.Map;

public interface AdhocRecordReader {
	public boolean hasNext();
	
	public void next();
	
	public Map<String,Object> read();
	
	public long count();
	
	public long getPosition();
    
    public void close();
}
