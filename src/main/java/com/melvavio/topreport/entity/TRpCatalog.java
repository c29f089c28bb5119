/*
 * Serializable bean for a catalog node: a name, a parentId, two type strings, a remark and audit
 * fields. Every member is a plain getter or setter with no checks.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpCatalog implements Serializable{
	private String id;
	private String name;
	/**
	 * Only a string; unlike TRpDatasetCatalog there is no parent object or children set, so
	 * finding the parent or children means looking them up by id.
	 */
	private String parentId;
	/**
	 * type and reportType are separate free-form strings, and neither is validated here.
	 */
	private String type;
	private String reportType;
	private String remark;
	/**
	 * Audit values are strings, so their format depends on whoever fills them.
	 */
	private String createdBy;
	private String createdTime;
	private String lastModifiedBy;
	private String lastModifiedTime;

	public TRpCatalog(){
		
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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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
