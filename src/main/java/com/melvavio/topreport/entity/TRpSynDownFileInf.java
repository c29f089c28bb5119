/*
 * Serializable bean for one file record of a download: an id, a file id, a finish flag, a server
 * name, a report URL and creation, start and end times, all strings with plain accessors.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpSynDownFileInf implements Serializable{
	private String id;
	private String fileId;
	/**
	 * A String rather than a boolean, so its values are whatever the filling code writes; no
	 * conversion happens here.
	 */
	private String isFinish;
	private String serverName;
	private String reportUrl;
	private String createTime;
	/**
	 * The property is strartTime as spelled, so bean-property mapping goes through getStrartTime
	 * and setStrartTime.
	 */
	private String strartTime;
	private String endTime;

	public TRpSynDownFileInf(){
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getIsFinish() {
		return isFinish;
	}

	public void setIsFinish(String isFinish) {
		this.isFinish = isFinish;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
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
