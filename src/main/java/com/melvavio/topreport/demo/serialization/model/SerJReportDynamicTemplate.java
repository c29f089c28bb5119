/*
 * Converts a stored TRpDynamicTemplate row to and from its serialized form and writes it back on
 * import. The entity constructor copies shared bean properties from the row. store first points
 * templateId at the first SerJReportTemplate parent and then persists through storeEntity under
 * the given ImportEnum policy. That parent must therefore be stored first, so that its id is the
 * one held in the database.
 */
package com.melvavio.topreport.demo.serialization.model;

import com.melvavio.topreport.demo.ImportEnum;
import com.melvavio.topreport.entity.TRpDynamicTemplate;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import org.springframework.beans.BeanUtils;

/**
 * A template that a report uses between two days of the year; its parents are the template and the
 * report. SerJReport, stored after it, sets its reportId.
 */
@XStreamAlias("dynamicTemplate")
public class SerJReportDynamicTemplate extends AbstractSerModel {

	public SerJReportDynamicTemplate() {
	}

	public SerJReportDynamicTemplate(TRpDynamicTemplate m) {
		// BeanUtils.copyProperties copies each property the row and this model share by name and
		// compatible type, from the row into this model.
		BeanUtils.copyProperties(m, this);
	}

	private String name;
	private String reportId;
	private String templateId;
	private String beginDate;
	private String endDate;
	private String createdBy;
	private String createdTime;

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
	@Override
	public void store(ImportEnum policy) throws Exception {
		// Replaces whatever templateId was read with the id of the parent template. On RECREATE
		// that template gets a new id when it is stored, so the old value would point at the wrong
		// row. At least one template parent is expected here.
		templateId = getParents(SerJReportTemplate.class).get(0).getId();
		// The policy decides how storeEntity writes the TRpDynamicTemplate row.
		storeEntity(TRpDynamicTemplate.class, policy);
	}
}
