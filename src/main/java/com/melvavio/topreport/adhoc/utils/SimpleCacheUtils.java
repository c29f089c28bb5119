/*
 * Keeps serializable objects in one Ehcache cache created when the class loads, with size and
 * expiry read from the report configuration; put and get work on that shared cache.
 */
package com.melvavio.topreport.adhoc.utils;

import com.melvavio.topreport.common.ReportConfigUtils;

import java.io.Serializable;
import java.util.UUID;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/**
 * 一个简单的cache
 * 
 */
public class SimpleCacheUtils {

	private static Cache CACHE = null;
	static {
		int memSize = ReportConfigUtils.getConfiguration().getInt("adhoc.simplecache.memsize");
		CacheManager cacheManager = CacheManager.create();
		// A random name keeps this cache from clashing with others registered in the same
		// CacheManager.
		String cacheName = UUID.randomUUID().toString();
		// Config values are minutes and Ehcache takes seconds: 30 becomes 1800.
		int live = ReportConfigUtils.getConfiguration().getInt("adhoc.simplecache.timeToLiveMinutes") * 60;
		int idle = ReportConfigUtils.getConfiguration().getInt("adhoc.simplecache.timeToIdleMinutes") * 60;
		// Arguments: in-memory entry limit, overflow to disk, not eternal, then time-to-live and
		// time-to-idle in seconds.
		cacheManager.addCache(new Cache(cacheName, memSize, true, false, live, idle));
		CACHE = cacheManager.getCache(cacheName);
	}

	public static <T extends Serializable> void put(String key, T cacheObject) {
		Element ele = new Element(key, cacheObject);
		CACHE.put(ele);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T get(String key, Class<T> clazz) {
		Object obj = get(key);
		if (null != obj) {
			// The cast is unchecked; a wrong type shows up as ClassCastException where the caller
			// uses the result.
			return (T) obj;
		} else {
			return null;
		}
	}

	public static Object get(String key) {
		Element ele = CACHE.get(key);
		if (null != ele) {
			return ele.getValue();
		} else {
			return null;
		}
	}
}
