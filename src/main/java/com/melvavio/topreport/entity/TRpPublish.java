/*
 * Serializable bean for one publish record with fifteen string fields: ids of a report and a
 * catalog, a name, type and version, two status values, a begin and end date, confirmation data,
 * creator data and a job number. Each getter returns the field as last set and each setter stores
 * its argument as is, so nothing here checks formats or required values.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpPublish implements Serializable{
	private String id;
	private String reportId;
	private String name;
	private String reportType;
	private String catalogId;
	private String version;
	private String status;
	/**
	 * A separate field from status; this class keeps no rule tying the two together.
	 */
	private String effectStatus;
	/**
	 * Both dates are plain strings that this class never parses, so any date format or
	 * begin-before-end rule belongs to the code that fills them.
	 */
	private String beginDate;
	private String endDate;
	private String confirmBy;
	private String confirmTime;
	private String createdBy;
	private String createdTime;
	/**
	 * A String here, whereas TRpTimeTaskJob in this document types its jobNo as an Integer.
	 */
	private String jobNo;

	/**
	 * Leaves every field null; nothing is required at construction.
	 */
	public TRpPublish(){
		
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEffectStatus() {
		return effectStatus;
	}

	public void setEffectStatus(String effectStatus) {
		this.effectStatus = effectStatus;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getConfirmBy() {
		return confirmBy;
	}

	public void setConfirmBy(String confirmBy) {
		this.confirmBy = confirmBy;
	}

	public String getConfirmTime() {
		return confirmTime;
	}

	public void setConfirmTime(String confirmTime) {
		this.confirmTime = confirmTime;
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

	public String getJobNo() {
		return jobNo;
	}

	public void setJobNo(String jobNo) {
		this.jobNo = jobNo;
	}
}
