/*
 * Serializable bean for one report entry of a timed task: the timed task id, the report's id,
 * name, type, catalog and version, a report URL and a creation time. All are strings with plain
 * accessors.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpTimeReportInfo implements Serializable{
	private String id;
	/**
	 * Plain strings; nothing here checks that they name existing records.
	 */
	private String timeTaskId;
	private String reportId;
	private String reportName;
	private String reportType;
	private String catalogId;
	/**
	 * Stored as given, with no URL parsing or validation.
	 */
	private String reportUrl;
	private String reportVersion;
	private String createTime;

	public TRpTimeReportInfo(){
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTimeTaskId() {
		return timeTaskId;
	}

	public void setTimeTaskId(String timeTaskId) {
		this.timeTaskId = timeTaskId;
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

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	public String getReportVersion() {
		return reportVersion;
	}

	public void setReportVersion(String reportVersion) {
		this.reportVersion = reportVersion;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
