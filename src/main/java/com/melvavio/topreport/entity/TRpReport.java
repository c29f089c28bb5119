/*
 * Serializable bean for one report record: fifteen string fields covering name and remark, ids of
 * a template, a datasource, a catalog and a dynamic template, status, data type, version, a former
 * id, and created and last-modified data. Accessors store and return values as given, with no
 * checks.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpReport implements Serializable{
	private String id;
	private String name;
	private String remark;
	/**
	 * AdhocDesignerTest saves a report with only name and templateId set, then
	 * ReportParamsInfoAction lists the dataset params whose refId equals this value.
	 */
	private String templateId;
	private String datasourceId;
	private String catalogId;
	private String status;
	private String dataType;
	private String version;
	private String oldId;
	private String createdBy;
	private String createdTime;
	private String lastModifiedBy;
	private String lastModifiedTime;
	private String dynamicTemplateId;

	/**
	 * All fields start null; a save with most of them still null is what AdhocDesignerTest does.
	 */
	public TRpReport(){
		
	}

	/**
	 * Null until assigned; AdhocDesignerTest reads it right after ROOTDAOUtils.getROOTDAO().save,
	 * so that save fills it in.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getDatasourceId() {
		return datasourceId;
	}

	public void setDatasourceId(String datasourceId) {
		this.datasourceId = datasourceId;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getOldId() {
		return oldId;
	}

	public void setOldId(String oldId) {
		this.oldId = oldId;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public String getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(String lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public String getDynamicTemplateId() {
		return dynamicTemplateId;
	}

	public void setDynamicTemplateId(String dynamicTemplateId) {
		this.dynamicTemplateId = dynamicTemplateId;
	}
}
