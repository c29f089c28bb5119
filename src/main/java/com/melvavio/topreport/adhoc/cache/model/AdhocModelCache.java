/*
 * Keeps parsed Adhoc models in one process-wide map from id to model, created eagerly in a static
 * initializer. Every read and write locks the map. get fills misses by loading stored content
 * through AdhocService and parsing it, so callers see the same instance for an id until it is
 * removed or replaced.
 */
package com.melvavio.topreport.adhoc.cache.model;

import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;
import com.melvavio.topreport.adhoc.service.AdhocService;
import com.melvavio.topreport.adhoc.utils.AdhocEngineFactory;
import com.melvavio.topreport.adhoc.xml.Adhoc;
import com.melvavio.topreport.entity.TRpAdhoc;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class AdhocModelCache {
	private static AdhocModelCache INSTANCE = null;
	
	static {
		INSTANCE =  new AdhocModelCache();
	}	
	public static AdhocModelCache getInstance() {
		return INSTANCE;
	}
	
	private Map<String, Adhoc> cache = new HashMap<String, Adhoc>();
	
	/**
	 * 添加一个在别的位置加载的Model
	 * 
	 * @param id
	 * @param obj
	 */
	public void put(String id,Adhoc obj){
		synchronized (cache) {
			// The model's own id is overwritten so it matches the key it is stored under.
			obj.setId(id);
			cache.put(id,obj);
		}
	}
	
	/**
	 * 添加一个在别的位置加载的Model
	 * 
	 * @param obj
	 */
	public void put(Adhoc obj){
		synchronized (cache) {
			// Keyed by the model's current id, which this method leaves unchanged.
			cache.put(obj.getId(), obj);
		}
	}
	
	
	/**
	 * 添加一个在别的位置加载的Model
	 * 
	 * @param id
	 * @param xml
	 */
	public void put(String id,String xml){
		synchronized (cache) {
			Adhoc adhoc = AdhocEngineFactory.getInstance().getParseEngine().parseFromXML(xml);
			adhoc.setId(id);
			cache.put(id,adhoc);
		}
	}
	  
	/**
	 * 获取Adhoc，缓存中没有时从AdhocService加载并解析
	 * 
	 * @param id 不能为NULL
	 * @return 返回Adhoc,加载失败时抛出AdhocRuntimeException
	 */
	public Adhoc get(String id){
		synchronized (cache) {
			Adhoc re = null;
			if (!cache.containsKey(id)) {
				TRpAdhoc bean = null;
				Reader reader = null;
				try {
					// Loading and parsing run under the lock, so concurrent gets for one id load
					// it only once. Any failure is wrapped in AdhocRuntimeException and nothing is
					// stored, so the next call retries.
					bean = AdhocService.getInstance().load(id);
					reader = bean.getContent().getCharacterStream();
					re = AdhocEngineFactory.getInstance().getParseEngine()
							.parseFromReader(reader);
					re.setId(id);
					cache.put(id, re);
				} catch (Exception e) {
					throw new AdhocRuntimeException(e);
				}
			}else{
				re = cache.get(id);
			}
			return re;
		}
	}

	
	public void remove(String id) {
		synchronized (cache) {
			cache.remove(id);
		}
	}

}
