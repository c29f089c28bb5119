/*
 * Persisted row for a dynamic template, which SerJReportDynamicTemplate reads from and writes to.
 * It holds a name, the ids of its report and template, begin and end dates, and creation fields,
 * all as strings with plain accessors.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpDynamicTemplate implements Serializable{
	private String id;
	private String name;
	/**
	 * reportId and templateId are string references; SerJReportDynamicTemplate fills templateId
	 * from its parent template before storing.
	 */
	private String reportId;
	private String templateId;
	/**
	 * beginDate and endDate are strings, and nothing here checks that the begin date comes before
	 * the end date.
	 */
	private String beginDate;
	private String endDate;
	private String createdBy;
	/**
	 * Kept as text, like the other audit fields.
	 */
	private String createdTime;

	public TRpDynamicTemplate(){
		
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

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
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
