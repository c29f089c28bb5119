/*
 * Serializable bean recording downloads of a report: the report's id, name and type, a
 * timeReportId, a count, and creation fields. Only accessors are present.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpDownInfo implements Serializable{
	private String id;
	private String reportId;
	private String reportName;
	private String reportType;
	/**
	 * A second reference string stored next to reportId; nothing here relates the two.
	 */
	private String timeReportId;
	/**
	 * A primitive int that starts at 0; there is no increment method, so callers set the new
	 * count.
	 */
	private int downCount;
	/**
	 * Named createBy and createTime, not createdBy and createdTime as in the other beans. Property
	 * copying by name therefore will not carry the audit fields between this bean and those.
	 */
	private String createBy;
	private String createTime;

	public TRpDownInfo(){
		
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

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getTimeReportId() {
		return timeReportId;
	}

	public void setTimeReportId(String timeReportId) {
		this.timeReportId = timeReportId;
	}

	public int getDownCount() {
		return downCount;
	}

	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
