/*
 * Read side of the dataset cache: it looks up a dataset, a field, all fields of a dataset, or the
 * format that applies to a field.
 */
package com.melvavio.topreport.datamng.cache;

import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetFieldFormat;

import java.util.List;

/**
 * <p>Description: 数据集缓存接口</p>
 */

public interface DatasetCacheManager {
	
	public TRpDataset getDataset(String datasetId);
	
	public TRpDatasetField getField(String fieldId);
	
	public List<TRpDatasetField> getAllFields(String datasetId);
	
	/**
	 * Takes a field id, not a format id; the format is reached through the field.
	 */
	public TRpDatasetFieldFormat getFormat(String fieldId);
	
}
