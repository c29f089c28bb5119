/*
 * Keeps datasets, fields and field formats in memory. Spring fills the cache once, when it hands
 * the bean its application context, by loading every row of the three entities through ROOTDAO.
 * Fields are held twice: in a flat map by field id and in groups keyed by dataset id. putField and
 * removeField keep both in step. A field's format is found through the format key stored on the
 * field. The outer maps are Hashtables, so single get and put calls are synchronized, but the
 * per-dataset inner maps are plain HashMaps.
 */
package com.melvavio.topreport.datamng.cache.impl;

import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.topreport.datamng.cache.WritableDatasetCacheManager;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetFieldFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * <p>Description: 数据集缓存实现类</p>
 */

public class WritableDatasetCacheManagerImpl implements
		WritableDatasetCacheManager, ApplicationContextAware {

	public static final String BEAN_ID = "writableDatasetCacheManagerImpl";

	private final static Log log = LogFactory
			.getLog(WritableDatasetCacheManagerImpl.class);

	/**
	 * Keyed by dataset id. Hashtable rejects null keys and values, so putting an entity whose id
	 * is null throws NullPointerException.
	 */
	private Map<String, TRpDataset> datasetMap = new Hashtable<String, TRpDataset>();

	private Map<String, TRpDatasetField> fieldsMap = new Hashtable<String, TRpDatasetField>();

	/**
	 * Dataset id to a map of field id to field; this map backs getAllFields.
	 */
	private Map<String, Map<String, TRpDatasetField>> datasetFieldsRefMap = new Hashtable<String, Map<String, TRpDatasetField>>();

	/**
	 * Keyed by format id, which is the value fields hold in getFormat().
	 */
	private Map<String, TRpDatasetFieldFormat> formatMap = new Hashtable<String, TRpDatasetFieldFormat>();

	public TRpDataset getDataset(String datasetId) {
		return this.datasetMap.get(datasetId);
	}

	public TRpDatasetField getField(String fieldId) {
		return this.fieldsMap.get(fieldId);
	}

	public List<TRpDatasetField> getAllFields(String datasetId) {
		// Returns a new list, so callers may change it without touching the cache; order follows
		// the inner HashMap, not field order. A dataset without fields gives an empty list.
		Map<String, TRpDatasetField> fields = datasetFieldsRefMap.get(datasetId);
		return fields == null ? new ArrayList<TRpDatasetField>() : new ArrayList<TRpDatasetField>(fields.values());
	}

	public TRpDatasetFieldFormat getFormat(String fieldId) {
		TRpDatasetFieldFormat format = null;
		// The lookup runs in two steps. The field id gives the field, and the field's format value
		// is then the key into formatMap. For example, field "F1" with format "FMT_A" gives
		// formatMap.get("FMT_A"). An unknown field or a blank format gives null.
		TRpDatasetField field = this.fieldsMap.get(fieldId);
		if (field != null && StringUtils.isNotBlank(field.getFormat())) {
			format = this.formatMap.get(field.getFormat());
		}
		return format;
	}

	public void putDataset(TRpDataset dataset) {
		this.datasetMap.put(dataset.getId(), dataset);
	}

	public void putField(TRpDatasetField field) {
		this.fieldsMap.put(field.getId(), field);
		// The dataset's group is created with its first field. A later put with the same field id
		// replaces the entry in both maps.
		if (!datasetFieldsRefMap.containsKey(field.getDatasetId())) {
			datasetFieldsRefMap.put(field.getDatasetId(),
					new HashMap<String, TRpDatasetField>());
		}
		datasetFieldsRefMap.get(field.getDatasetId()).put(field.getId(), field);
	}

	public void putFormat(TRpDatasetFieldFormat format) {
		this.formatMap.put(format.getId(), format);
	}

	public void removeDataset(String datasetId) {
		this.datasetMap.remove(datasetId);
		// Only the dataset and its field group are dropped; the entries in fieldsMap are left as
		// they are.
		this.datasetFieldsRefMap.remove(datasetId);
	}

	public void removeField(String fieldId) {
		// The field must be cached: for an unknown id, f is null and f.getDatasetId() throws
		// NullPointerException.
		TRpDatasetField f = this.fieldsMap.get(fieldId);
		Map<String, TRpDatasetField> datasetFields = datasetFieldsRefMap.get(f
				.getDatasetId());
		// Skips a dataset whose group is missing or empty; the flat entry is still removed below.
		if (MapUtils.isNotEmpty(datasetFields)) {
			datasetFields.remove(f.getId());
		}
		this.fieldsMap.remove(fieldId);
	}

	public void removeFormat(String formatId) {
		this.formatMap.remove(formatId);
	}

	/**
	 * Called by Spring after the bean is created. It loads datasets, then fields, then formats.
	 * Fields go through putField so their per-dataset groups are built too.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		ROOTDAO service = applicationContext.getBean(ROOTDAO.class);
		if (log.isInfoEnabled()) {
			log.info("start init dataset cache manager......");
		}
		try {
			List<TRpDataset> datasets = service
					.queryByQL2List("from TRpDataset foo");
			for (TRpDataset dataset : datasets) {
				putDataset(dataset);
			}
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder("load ").append(datasets.size()).append(
						" datasets into cache manager...").toString());
			}

			List<TRpDatasetField> fields = service
					.queryByQL2List("from TRpDatasetField foo");
			for (TRpDatasetField field : fields) {
				putField(field);
			}
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder("load ").append(fields.size()).append(
						" fields into cache manager...").toString());
			}

			List<TRpDatasetFieldFormat> formats = service
					.queryByQL2List("from TRpDatasetFieldFormat foo");
			for (TRpDatasetFieldFormat format : formats) {
				putFormat(format);
			}
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder("load ").append(formats.size()).append(
						" formatters into cache manager...").toString());
			}
		} catch (CommonException e) {
			if (log.isErrorEnabled()) {
				log.error("init dataset cache manager ERROR: ", e);
			}
			// A failed query is rethrown unchecked, so the bean fails to initialise. Entries
			// loaded before the failure stay in the maps.
			throw new RuntimeException("init dataset cache manager ERROR: ", e);
		}
		if (log.isInfoEnabled()) {
			log.info("init dataset cache manager success!");
		}
	}

}
