/*
 * Serializable bean for one template record: id, name, type, status, remark and created and
 * last-modified data as strings, and the template body as a java.sql.Blob. Accessors store and
 * return values as given.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpTemplate implements Serializable{
	private String id;
	private String name;
	private String type;
	/**
	 * The body stays a JDBC Blob, read through Blob methods such as getBinaryStream, not held as
	 * bytes or text in this class.
	 */
	private java.sql.Blob content;
	private String status;
	private String remark;
	private String createdBy;
	private String createdTime;
	private String lastModifiedBy;
	private String lastModifiedTime;

	/**
	 * All fields null until set.
	 */
	public TRpTemplate(){
		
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

	public java.sql.Blob getContent() {
		return content;
	}

	public void setContent(java.sql.Blob content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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
