/*
 * Serializable bean pairing one report id with one group id, plus its own id and creator data. All
 * are strings set and read without checks, so nothing in this class stops the same pair being
 * stored twice.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpReportGroup implements Serializable{
	private String id;
	private String reportId;
	private String groupId;
	private String createdBy;
	private String createdTime;

	public TRpReportGroup(){
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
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
