/*
 * Holds one dataset cache entry's id, storage path and creation time, all set by the static create
 * factory. lastMills measures age from that creation time, and the reader and writer accessors
 * pair the entry with the record serialization interfaces.
 */
package com.melvavio.topreport.adhoc.cache.dataset;

import com.melvavio.topreport.adhoc.cache.dataset.serialization.AdhocRecordReader;
import com.melvavio.topreport.adhoc.cache.dataset.serialization.AdhocRecordWriter;

import java.util.List;
import java.util.Map;

/**
 * 数据集缓存
 */
public class AdhocCacheObject {
	protected String id;
	protected String path;
	protected long createdMills;

    /**
     * This is the only way to build an instance because the constructor is private. createdMills
     * is the time of this call.
     */
    public static final AdhocCacheObject create(String id,String path){
    	AdhocCacheObject obj = new AdhocCacheObject();
    	obj.id = id;
    	obj.path = path;
    	obj.createdMills = System.currentTimeMillis();
    	return obj;
    }
    private AdhocCacheObject(){
    	
    }
	
	public String getId(){
		return this.id;
	}
	
	public long getCreatedMills(){
		return this.createdMills;
	}
	
	/**
	 * Elapsed milliseconds since create: an entry stamped at 1000 and checked at 4500 reports
	 * 3500.
	 */
	public long lastMills(){
		return System.currentTimeMillis()-this.createdMills;
	}
	
	public List<Map<String,Object>> getAllRecord(){
		
		return null;
	}
	public AdhocRecordReader getReader(){
		return null;
	}
	
	public AdhocRecordReader getReader(long offset){
		return null;
	}
	
	public AdhocRecordWriter getWriter(){
		return null;
	}
}
