/*
 * Serializable bean for one download task: task and file ids, the user and report it concerns,
 * report name, parameters, suffix and type, a status, a download count and creator and timing
 * data. Every field but downCount is a string that starts null; downCount is a primitive int, so
 * it starts at 0 and is never null.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpSynDownReport implements Serializable{
	/**
	 * No separate id field: taskId is the task's own key in this bean.
	 */
	private String taskId;
	private String fileId;
	private String userId;
	private String reportId;
	private String reportName;
	/**
	 * All report parameters as a single string; this class neither parses nor checks it.
	 */
	private String reportParams;
	private String reportSuffix;
	private String reportType;
	private String status;
	/**
	 * setDownCount accepts any int, negative included; nothing in this class increments it.
	 */
	private int downCount;
	private String createBy;
	private String createTime;
	/**
	 * Spelled strartTime, so bean-property mapping uses getStrartTime and setStrartTime.
	 */
	private String strartTime;
	private String endTime;

	public TRpSynDownReport(){
		
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public String getReportParams() {
		return reportParams;
	}

	public void setReportParams(String reportParams) {
		this.reportParams = reportParams;
	}

	public String getReportSuffix() {
		return reportSuffix;
	}

	public void setReportSuffix(String reportSuffix) {
		this.reportSuffix = reportSuffix;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getStrartTime() {
		return strartTime;
	}

	public void setStrartTime(String strartTime) {
		this.strartTime = strartTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
