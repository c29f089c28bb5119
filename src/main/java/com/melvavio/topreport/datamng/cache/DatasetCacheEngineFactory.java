/*
 * Hands out the one dataset cache manager, looked up as a Spring bean, behind two views. The
 * read-only and writable views are the same object, so writes made through one show up at once in
 * reads through the other.
 */
package com.melvavio.topreport.datamng.cache;

import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.datamng.cache.impl.WritableDatasetCacheManagerImpl;

/**
 * <p>Description: 数据集缓存引擎工厂类</p>
 */

public class DatasetCacheEngineFactory {
	
	WritableDatasetCacheManager manager = null;
	
	private static  DatasetCacheEngineFactory INSTANCE = null;
	
	public static DatasetCacheEngineFactory getInatance(){
		if(INSTANCE == null){
			INSTANCE = new  DatasetCacheEngineFactory();
		}
		return INSTANCE;
	}
	
	private DatasetCacheEngineFactory(){
		// Runs on the first getInatance call, so the application context must already hold this
		// bean by then.
		manager = (WritableDatasetCacheManagerImpl)ApplicationContextUtils.getBean(WritableDatasetCacheManagerImpl.BEAN_ID);
	}
	
	public DatasetCacheManager getReadOnly() {
		return manager;
	}

	public WritableDatasetCacheManager getWritable() {
		return manager;
	}
	
}
