/*
 * Serializable bean describing a dataset: a query string, the ids of its datasource and catalog,
 * and audit fields. Each member just gets or sets one field with no checks.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpDataset implements Serializable{
	private String id;
	private String name;
	private String type;
	/**
	 * The query text is held verbatim; this class never parses or validates it.
	 */
	private String queryStr;
	/**
	 * datasourceId and catalogId are only string references, so a dangling id is not detected
	 * here.
	 */
	private String datasourceId;
	private String catalogId;
	private String createdBy;
	private String createdTime;
	/**
	 * Modification fields are strings, so their format is set by the caller.
	 */
	private String lastModifiedBy;
	private String lastModifiedTime;

	public TRpDataset(){
		
	}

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getQueryStr() {
		return queryStr;
	}

	public void setQueryStr(String queryStr) {
		this.queryStr = queryStr;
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
}
