/*
 * On import, the report takes the ids its template and datasource were given when they were
 * stored, saves itself under the policy, then repoints its stored dynamic-template rows at the
 * report's id after storing. On export, every matching entity property is copied except catalogId.
 */
package com.melvavio.topreport.demo.serialization.model;

import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.topreport.demo.ImportEnum;
import com.melvavio.topreport.entity.TRpDynamicTemplate;
import com.melvavio.topreport.entity.TRpReport;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import org.springframework.beans.BeanUtils;

/**
 * A custom report; its parents are its template and datasource, its children its dynamic
 * templates.
 */
@XStreamAlias("report")
public class SerJReport extends AbstractSerModel {

	public SerJReport() {
	}

	public SerJReport(TRpReport m) {
		// catalogId is excluded from the copy, so an exported report carries no catalog even
		// before XStream would omit the field.
		BeanUtils.copyProperties(m, this, new String[] { "catalogId" });
	}

	private String name;
	private String remark;
	private String templateId;
	private String datasourceId;
	private String status;
	private String dataType;
	private String version;
	private String oldId;
	private String createdBy;
	private String createdTime;
	private String lastModifiedBy;
	private String lastModifiedTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getDatasourceId() {
		return datasourceId;
	}

	public void setDatasourceId(String datasourceId) {
		this.datasourceId = datasourceId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getOldId() {
		return oldId;
	}

	public void setOldId(String oldId) {
		this.oldId = oldId;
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

	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public String getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(String lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}
	/**
	 * Omitted from the XML, so after reading a file catalogId holds no value from that file.
	 */
	@XStreamOmitField
	private String catalogId;

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	@Override
	public void store(ImportEnum policy) throws Exception {
		// The file's ids are replaced before storeEntity, which writes these fields into the row;
		// get(0) takes the first parent of each kind, and a report read without a template or
		// datasource parent fails here before anything is stored.
		templateId = getParents(SerJReportTemplate.class).get(0).getId();
		datasourceId = getParents(SerDatasource.class).get(0).getId();
		storeEntity(TRpReport.class, policy);
		// the dynamic templates are stored first, under the report's id of the file
		for (SerJReportDynamicTemplate dynamic : getChildren(SerJReportDynamicTemplate.class)) {
			// Each child row is reloaded by the id its SerJReportDynamicTemplate holds, and its
			// reportId is set to this report's id, which may differ from the file's when
			// storeEntity gave the report a new id.
			TRpDynamicTemplate row = (TRpDynamicTemplate) ROOTDAOUtils.getROOTDAO().query(TRpDynamicTemplate.class, dynamic.getId());
			row.setReportId(getId());
			ROOTDAOUtils.getROOTDAO().update(row);
		}
	}
}
