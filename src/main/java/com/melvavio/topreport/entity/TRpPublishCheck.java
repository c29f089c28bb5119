/*
 * Serializable bean for one check record: its own id, a publish id, a report id, a name, a check
 * status, a description and creator data. All are strings with plain accessors and no validation.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpPublishCheck implements Serializable{
	private String id;
	private String publishId;
	private String reportId;
	private String name;
	/**
	 * Any string is accepted; the set of status values is up to the code that writes it.
	 */
	private String checkStatus;
	private String desc;
	private String createdBy;
	private String createdTime;

	/**
	 * Every field starts null until set.
	 */
	public TRpPublishCheck(){
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPublishId() {
		return publishId;
	}

	public void setPublishId(String publishId) {
		this.publishId = publishId;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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
}
