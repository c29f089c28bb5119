/*
 * Holds one link row between an ad hoc report and a dataset as a serializable bean.
 * ReportExportAction loads these rows by adhocId, writes each one as an adhocref element, and then
 * follows datasetId.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpAdhocDatasetRef implements Serializable{
	private String id;  //关联关系ID
	private String adhocId; //即席报表的ID
	private String datasetId; //数据集ID
	
	public TRpAdhocDatasetRef(){
		
	}
	
	public TRpAdhocDatasetRef(String id, String adhocId, String datasetId){
		this.id = id;
		this.adhocId = adhocId;
		this.datasetId = datasetId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAdhocId() {
		return adhocId;
	}

	public void setAdhocId(String adhocId) {
		this.adhocId = adhocId;
	}

	public String getDatasetId() {
		return datasetId;
	}

	public void setDatasetId(String datasetId) {
		this.datasetId = datasetId;
	}
	
}
