/*
 * Contract for a dataset source: describing a TRpDataset's fields, and fetching its rows as a
 * list, as a DataIterator or as a count, each driven by request params, system params and a row
 * limit.
 */
package com.melvavio.topreport.common.intr;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.topreport.common.impl.DataIterator;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;

import java.util.List;
import java.util.Map;

public interface IDatasetHandle {
	
	/**
	 * Only this method declares CommonException; the row and count methods declare no checked
	 * exception.
	 */
	List<TRpDatasetField> getFields(TRpDataset dataset) throws CommonException;
	
	List<?> getResult(TRpDataset dataset, Map<String,Object> params, Map<String,Object> sysParams, int limit);
	
	List<?> getResult(TRpDataset dataset, List<TRpDatasetField> fieldList, Map<String,Object> params, Map<String,Object> sysParams, int limit);
	
	DataIterator<?> iterator(TRpDataset dataset, Map<String,Object> params, Map<String,Object> sysParams, int limit);
	
	DataIterator<?> iterator(TRpDataset dataset, List<TRpDatasetField> fieldList, Map<String,Object> params, Map<String,Object> sysParams, int limit);	
	
	int getCount(TRpDataset dataset, Map<String,Object> params, Map<String,Object> sysParams, int limit);
}
