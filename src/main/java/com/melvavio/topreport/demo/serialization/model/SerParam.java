/*
 * Serialized form of a TRpDatasetParam row. The constructor copies matching bean properties from
 * the row, and store does nothing by itself. An owning model such as SerJReportTemplate instead
 * sets refId and type and passes the param to SerDataset.storeParam. orignalId is excluded from
 * XStream output and input, so it exists only in memory.
 */
package com.melvavio.topreport.demo.serialization.model;

import com.melvavio.topreport.demo.ImportEnum;
import com.melvavio.topreport.entity.TRpDatasetParam;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import org.springframework.beans.BeanUtils;

@XStreamAlias("param")
public class SerParam extends AbstractSerModel {

	public SerParam() {
	}

	/**
	 * Every property with the same name on both beans is copied, refId and type included.
	 */
	public SerParam(TRpDatasetParam m) {
		BeanUtils.copyProperties(m, this);
	}

	/**
	 * Set by the owner just before storing; SerJReportTemplate overwrites any imported value with
	 * its own id.
	 */
	private String refId;
	/**
	 * SerJReportTemplate always sets "2" for the params it owns.
	 */
	private String type;
	private String name;
	private String desc;
	private String dataType;
	private String defaultValue;
	private String editorId;
	/**
	 * An Integer, so it may be null when the source has no value.
	 */
	private Integer seqNo;
	private String createdBy;
	private String createdTime;

	/**
	 * XStreamOmitField keeps this field out of both writing and reading, so it is empty after an
	 * import unless setOrignalId is called.
	 */
	@XStreamOmitField
	private String orignalId;

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getEditorId() {
		return editorId;
	}

	public void setEditorId(String editorId) {
		this.editorId = editorId;
	}

	public Integer getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(Integer seqNo) {
		this.seqNo = seqNo;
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
	public String getOrignalId() {
		return orignalId;
	}

	public void setOrignalId(String orignalId) {
		this.orignalId = orignalId;
	}

	/**
	 * The dataset (SerDataset) or template (SerJReportTemplate) that uses the param stores it, once
	 * its own id is known.
	 */
	@Override
	public void store(ImportEnum policy) throws Exception {
	}
}
