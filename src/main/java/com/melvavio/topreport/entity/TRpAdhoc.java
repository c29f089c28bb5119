/*
 * Plain Serializable JavaBean for an ad hoc entry: string fields plus a Clob body, exposed only
 * through getters and setters. No setter checks or converts its input, so a null or empty value is
 * kept as given. The public no-arg constructor lets reflective tools create the bean and fill it
 * through the setters.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpAdhoc implements Serializable{
	private String id;
	private String name;
	private String remark;
	/**
	 * A JDBC Clob for large text, unlike the Blob that template rows use. A Clob is valid for the
	 * duration of the transaction in which it was created, so its text should be read before that
	 * transaction ends.
	 */
	private java.sql.Clob content;
	private String catalogId;
	/**
	 * publishState and version are free-form strings; nothing here limits their values.
	 */
	private String publishState;
	private String version;
	/**
	 * Stored and returned unchanged; nothing in this class reads it.
	 */
	private String oldId;
	/**
	 * Audit fields are strings, so no time format is enforced.
	 */
	private String createdBy;
	private String createdTime;
	private String lastModifiedBy;
	private String lastModifiedTime;

	public TRpAdhoc(){
		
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public java.sql.Clob getContent() {
		return content;
	}

	public void setContent(java.sql.Clob content) {
		this.content = content;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getPublishState() {
		return publishState;
	}

	public void setPublishState(String publishState) {
		this.publishState = publishState;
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
}
