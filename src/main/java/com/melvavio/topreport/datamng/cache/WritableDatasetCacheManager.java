/*
 * Extends the read-only dataset cache with calls that add or drop datasets, fields and formats;
 * the puts take whole entities and the removes take ids.
 */
package com.melvavio.topreport.datamng.cache;

import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetFieldFormat;

/**
 * <p>Description: 可写数据集缓存接口</p>
 */

public interface WritableDatasetCacheManager extends
		DatasetCacheManager {

	public void putDataset(TRpDataset dataset);
	
	public void putField(TRpDatasetField field);
	
	public void putFormat(TRpDatasetFieldFormat format);
	
	public void removeDataset(String datasetId);
	
	public void removeField(String fieldId);
	
	/**
	 * Takes a format's own id, whereas getFormat looks a format up by field id.
	 */
	public void removeFormat(String formatId);
}
