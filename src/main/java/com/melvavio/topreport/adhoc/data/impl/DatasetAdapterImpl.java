/*
 * Serves the DatasetAdapter contract for a dataset defined in the application's dataset store,
 * identified only by its id. Each call looks up the current TRpDataset in the read-only view of
 * the dataset cache engine and passes it to GenerateFieldFactory, which fetches, iterates or
 * counts the rows. When the id is not found, the list queries return an empty list and the
 * iterators return null. count widens the paging system parameters while it runs and keeps its
 * results in SimpleCacheUtils, and getPageSupport derives the paging mode from the dataset's query
 * text and type.
 */
package com.melvavio.topreport.adhoc.data.impl;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.topreport.adhoc.data.DatasetAdapter;
import com.melvavio.topreport.adhoc.exception.AdhocException;
import com.melvavio.topreport.adhoc.utils.DataRequestKeyUtils;
import com.melvavio.topreport.adhoc.utils.SimpleCacheUtils;
import com.melvavio.topreport.common.GenerateFieldFactory;
import com.melvavio.topreport.common.ReportParamUtils;
import com.melvavio.topreport.common.impl.DataIterator;
import com.melvavio.topreport.datamng.cache.DatasetCacheEngineFactory;
import com.melvavio.topreport.datamng.dataset.service.DatasetManageService;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DatasetAdapterImpl implements DatasetAdapter {
	private static final Log log = LogFactory
	.getLog(DatasetAdapterImpl.class);
	/**
	 * Package-private and set only by the constructor; no dataset object is held, so updates in
	 * the cache engine are seen on the next call.
	 */
	String datasetId;

	private TRpDataset getDataset(){
		return DatasetCacheEngineFactory.getInatance().getReadOnly().getDataset(datasetId);
	}
	public DatasetAdapterImpl(String datasetId) {
		this.datasetId=datasetId;

	}
	@Override
	public List<?> query(Map<String, Object> params) throws AdhocException {
		List<?> list = new ArrayList();
		TRpDataset dataset = getDataset();
		if (dataset != null) {
			// With no system parameters passed in, the current ones from ReportParamUtils are
			// used, and Integer.MAX_VALUE means no row limit.
			list = GenerateFieldFactory.getResult(dataset, params,ReportParamUtils.getCurrentSystemParameter(),Integer.MAX_VALUE);
		}

		return list;
	}
	@Override
	public List<TRpDatasetField> getFields() {
		return DatasetCacheEngineFactory.getInatance().getReadOnly().getAllFields(datasetId);
	}
	@Override
	public List<TRpDatasetParam> getParams() {
		// Stays null when the dataset is missing or the service throws; the exception is only
		// logged, never rethrown.
		List<TRpDatasetParam> params=null;
		TRpDataset dataset=getDataset();
		if (dataset != null) {

			DatasetManageService service = DatasetManageService.getInstance();
			try {
				params = service.getParams(dataset.getId());
			} catch (CommonException e) {
				if (log.isErrorEnabled()) {
					log.error(e);
				}
				e.printStackTrace();
			}
		}
		return params;
	}
	@Override
	public List<?> query(List<TRpDatasetField> fields,Map<String, Object> params,
			Map<String, Object> systemParams, int limit) throws AdhocException {
		List<?> list = new ArrayList();
		TRpDataset dataset = getDataset();
		if (dataset != null) {
			list = GenerateFieldFactory.getResult(dataset, fields, params, systemParams,limit);
		}

		return list;
	}
	@Override
	public DataIterator<?> iterator(Map<String, Object> params,
			Map<String, Object> systemParams, int limit) throws AdhocException {
		DataIterator<?> it = null;
		TRpDataset dataset = getDataset();
		if (dataset != null) {
			it = GenerateFieldFactory.iterator(dataset, params, systemParams, limit);
		}

		return it;
	}
	@Override
	public DataIterator<?> iterator(Map<String, Object> params)
			throws AdhocException {
		DataIterator<?> it = null;
		TRpDataset dataset = getDataset();
		if (dataset != null) {
			it = GenerateFieldFactory.iterator(dataset, params, ReportParamUtils.getCurrentSystemParameter(),Integer.MAX_VALUE);
		}

		return it;
	}
	@Override
	public String getDisplayName() {
		TRpDataset dataset = getDataset();
		// Unlike the query methods, there is no null check here, so the dataset must exist in the
		// cache.
		return dataset.getName();
	}
	@Override
	public String getId() {
		return datasetId;
	}
	@Override
	public int count(Map<String, Object> params, Map<String, Object> systemParams,
			int limit) throws AdhocException {
		// The four paging values are saved so they can be put back after counting; the caller's
		// map is changed in place while this method runs.
		Object pageNoBackup=systemParams.get("PAGE_NO");
		Object pageSizeBackup=systemParams.get("PAGE_SIZE");
		Object pageStartBackup=systemParams.get("PAGE_START");
		Object pageEndBackup=systemParams.get("PAGE_END");
		
		// Setting the page to start 0 and size Integer.MAX_VALUE makes the count cover every row,
		// and it also gives every page of the same query one shared cache key.
		systemParams.put("PAGE_NO",0);
		systemParams.put("PAGE_SIZE",Integer.MAX_VALUE);
		systemParams.put("PAGE_START",0);
		systemParams.put("PAGE_END",Integer.MAX_VALUE);

		TRpDataset dataset = getDataset();
		
		
		// The key is built after the widening, so it depends only on the dataset, the query
		// parameters and the remaining system parameters.
		String key=DataRequestKeyUtils.generateKey(dataset, params, systemParams);
		Integer result=SimpleCacheUtils.get(key, Integer.class);
		if(result==null){
			result= GenerateFieldFactory.count(dataset, params, systemParams,limit);
			SimpleCacheUtils.put(key, result);
		}

		systemParams.put("PAGE_NO",pageNoBackup);
		systemParams.put("PAGE_SIZE",pageSizeBackup);
		systemParams.put("PAGE_START",pageStartBackup);
		systemParams.put("PAGE_END",pageEndBackup);
		// The cached total is capped by limit: a total of 250 with limit 100 returns 100, and with
		// limit 500 returns 250.
		return result>limit?limit:result;
	}
	@Override
	public DataIterator<?> iterator( List<TRpDatasetField> fields,
			Map<String, Object> params, Map<String, Object> systemParams,
			int limit) throws AdhocException {
		DataIterator<?> it = null;
		TRpDataset dataset = getDataset();
		if (dataset != null) {
			it = GenerateFieldFactory.iterator(dataset, fields,params, systemParams,limit);
		}

		return it;
	}
	@Override
	public List<?> query(Map<String, Object> params, Map<String, Object> systemParams,
			int limit) throws AdhocException {
		List<?> list = new ArrayList();
		TRpDataset dataset = getDataset();
		if (dataset != null) {
			list = GenerateFieldFactory.getResult(dataset, params,systemParams,limit);
		}

		return list;
	}
	@Override
	public int getPageSupport() {
		int pageSupport=PAGE_SUPPORT_NONE;
		TRpDataset dataset=getDataset();
		if(dataset!=null){
			final String type=dataset.getType();
			// A query text that contains "$S{PAGE_" does its own paging and yields
			// PAGE_SUPPORT_INSIDE. Otherwise type "2" yields PAGE_SUPPORT_NONE and any other type
			// yields PAGE_SUPPORT_AUTO; a missing dataset also yields PAGE_SUPPORT_NONE.
			final boolean hasPageParams=dataset.getQueryStr()!=null && dataset.getQueryStr()
			.indexOf("$S{PAGE_")>-1;
			if(hasPageParams){
				pageSupport=PAGE_SUPPORT_INSIDE;
			}else if(!"2".equals(type)){
				pageSupport=PAGE_SUPPORT_AUTO;
			}
		}
		return pageSupport;
	}

}
