/*
 * Serializable bean tying a report to a timed task: timed task id, report id, type, name and
 * version, and the report parameters as one string. Accessors store and return values as given.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpTimeTaskReport implements Serializable{
	private String id;
	private String timeTaskId;
	private String reportId;
	private String reportType;
	private String reportName;
	private String reportVersion;
	/**
	 * Spelled reportParamters, so mapping goes by getReportParamters and setReportParamters; the
	 * string is kept unparsed.
	 */
	private String reportParamters;

	public TRpTimeTaskReport(){
		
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

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportVersion() {
		return reportVersion;
	}

	public void setReportVersion(String reportVersion) {
		this.reportVersion = reportVersion;
	}

	public String getReportParamters() {
		return reportParamters;
	}

	public void setReportParamters(String reportParamters) {
		this.reportParamters = reportParamters;
	}
}
