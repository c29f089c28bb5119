/*
 * Implements the writable dataset cache with every read returning null and every write doing
 * nothing, so nothing put through it can be read back.
 */
package com.melvavio.topreport.datamng.cache.impl;

import com.melvavio.topreport.datamng.cache.WritableDatasetCacheManager;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetFieldFormat;

import java.util.List;

/**
 * <p>Description: 集群引擎缓存实现类</p>
 */

public class ClusterWritableDatasetCacheManagerImpl implements
		WritableDatasetCacheManager {

	public TRpDataset getDataset(String datasetId) {
		return null;
	}

	public TRpDatasetField getField(String fieldId) {
		return null;
	}

	/**
	 * Callers get null here, where WritableDatasetCacheManagerImpl gives an empty list for an
	 * unknown dataset, so code using this class must check for null.
	 */
	public List<TRpDatasetField> getAllFields(String datasetId) {
		return null;
	}

	public TRpDatasetFieldFormat getFormat(String fieldId) {
		return null;
	}

	public void putDataset(TRpDataset dataset) {

	}

	public void putField(TRpDatasetField field) {

	}

	public void putFormat(TRpDatasetFieldFormat format) {

	}

	public void removeDataset(String datasetId) {

	}

	public void removeField(String fieldId) {

	}

	public void removeFormat(String formatId) {

	}

}
