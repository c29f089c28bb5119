package com.melvavio.topreport.adhoc.cache.dataset;

/**
 * 数据集与ehcache对象转换接口
 */
public interface AdhocCacheAdapter {
}
