package com.melvavio.commquery.result;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The datasets of one update, by id.
 */
public class MultiUpdateResultBean {

	private final Map<String, UpdateResultBean> datasets = new LinkedHashMap<String, UpdateResultBean>();

	public void add(String datasetId, UpdateResultBean bean) {
		datasets.put(datasetId, bean);
	}

	/**
	 * @return the dataset, or an empty one when the update holds none of that id
	 */
	public UpdateResultBean getUpdateResultBeanByID(String datasetId) {
		UpdateResultBean bean = datasets.get(datasetId);
		if (bean == null) {
			bean = new UpdateResultBean(Collections.<String, String> emptyMap(), Collections.<Map<String, String>> emptyList());
		}
		return bean;
	}

	public Map<String, UpdateResultBean> getDatasets() {
		return datasets;
	}
}
