/*
 * Keeps one JRReportAdapter per Adhoc id in a process-wide concurrent map, building an adapter
 * from the Adhoc on a miss.
 */
package com.melvavio.topreport.adhoc.cache.model;

import com.melvavio.topreport.adhoc.print.jasper.JRReportAdapter;
import com.melvavio.topreport.adhoc.xml.Adhoc;

import java.util.concurrent.ConcurrentHashMap;

/**
 * JasperReportAdapter缓存
 */
public class JasperReportAdapterCache {

	private static JasperReportAdapterCache INSTANCE = null;

	static {
		INSTANCE = new JasperReportAdapterCache();
	}

	public static JasperReportAdapterCache getInstance() {
		return INSTANCE;
	}

	private ConcurrentHashMap<String,JRReportAdapter> cache = new ConcurrentHashMap<String,JRReportAdapter>();

	public void put(String id, JRReportAdapter obj) {
		cache.put(id, obj);
	}
	
	public JRReportAdapter get(Adhoc adhoc) {
		String id = adhoc.getId();
		// Lookup uses only the id, so an Adhoc with a known id gets the adapter built from the
		// earlier model, even if its content differs.
		JRReportAdapter re = cache.get(id);
		if(re == null){
			re = new JRReportAdapter(adhoc);
			cache.put(id, re);
		}
		return re;
	}

}
