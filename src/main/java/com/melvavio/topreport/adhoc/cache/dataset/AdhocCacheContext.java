/*
 * Abstract base for a dataset cache context: subclasses implement dispose, containsCache,
 * removeCache and removeAll, and initialize stores the adapter in a protected field they share.
 * The static main shows how a cache key is built from a dataset id plus the parameter values its
 * query references, then hashed into a short string.
 */
package com.melvavio.topreport.adhoc.cache.dataset;

import com.melvavio.topreport.adhoc.utils.DataRequestKeyUtils;
import com.melvavio.topreport.common.ReportParamUtils;
import com.melvavio.topreport.common.ReportPatternUtils;
import com.melvavio.topreport.entity.TRpDataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据集缓存上下文对象
 * 
 * 负责获取缓存数据、创建和删除缓存数据
 */
public abstract class AdhocCacheContext {
	private static final Log log = LogFactory.getLog(AdhocCacheContext.class);			
	
	/**
	 * Null until initialize is called; subclasses read it directly.
	 */
	protected AdhocCacheAdapter adapter;
	
	/**
	 * 初始化上下文
	 * @param adapter AdhocCacheAdapter 类型适配接口
	 */
	public void initialize(AdhocCacheAdapter adapter){
		this.adapter = adapter;
	}
	/**
	 * 释放上下文
	 */
	public abstract void dispose();
	/**
	 * 按条件匹配模式获取cacheObject对象
	 * @param dataset TRpDataset 数据集对象
	 * @param params Map<String,Object> 传递给数据集的参数
	 * @param sysParams Map<String,Object> 系统默认参数
	 * @return AdhocCacheObject
	 */
	public AdhocCacheObject getCache(TRpDataset dataset,Map<String,Object> params,Map<String,Object> sysParams){
		return null;	
	}
	/**
	 * 按参数生成缓存键并输出
	 */
	public static void main(String[] args) {
		String datasetId = "12345667";
		
		Map<String,Object> params = new HashMap<String,Object>();
		Map<String,Object> sysParams = ReportParamUtils.getCurrentSystemParameter();		
		
		String queryStr = "select * from tb where id='$P{param1}' and date='$S{CURRENT_TIME}";		

		params.put("param1", "abcdefg");								
		 
		List<String> paramNames = new ArrayList<String>(ReportPatternUtils.searchParameter(queryStr));			
		List<String> sysParamNames = new ArrayList<String>(ReportPatternUtils.searchSystemParameter(queryStr));			
		
		// Sorting makes the key independent of the order in which placeholders appear in the query
		// text.
		Collections.sort(paramNames);
		Collections.sort(sysParamNames);
    	
    	// Insertion order is kept, so datasetId comes first, then the $P{} entries, then the $S{}
    	// entries, giving the same JSON for the same inputs.
    	Map<String,Object> keyMap = new LinkedHashMap<String,Object>();
    	keyMap.put("datasetId", datasetId);
    	
    	for (String name:paramNames) {
    		// A name with no value in params is still added, with a null value.
    		keyMap.put(new StringBuilder("$P{").append(name).append("}").toString(), params.get(name));
    	}

    	for (String name:sysParamNames) {
    		keyMap.put(new StringBuilder("$S{").append(name).append("}").toString(), sysParams.get(name));
    	}
    	
    	String jsonStr = JSONArray.fromObject(keyMap).toString();
    	
		// DigestUtils.sha computes SHA-1, so bytes is 20 long, and Base64 turns 20 bytes into 28
		// characters ending in one padding sign.
		byte[] bytes = DigestUtils.sha(jsonStr);    	
		String key = new String(Base64.encodeBase64(bytes));

		System.out.println(key);
	}
	
	public AdhocCacheObject createCache(String datasetId, Map<String,Object> params,Map<String,Object> sysParams){
		
		DataRequestKeyUtils.generateKey(datasetId, params, sysParams);
		
		return null;	
	}	
	
	public abstract boolean containsCache(String keyString);
	
	/**
	 * 移除cacheObject对象
	 * @param keyString 缓存对象键
	 */
	public abstract void removeCache(String keyString);
	/**
	 * 移除所有cacheObject对象
	 */
	public abstract void removeAll();
}
