/*
 * Persisted row for a parameter, the counterpart of SerParam. Because the property names match,
 * BeanUtils.copyProperties in SerParam's constructor carries each value across. refId and type
 * identify the owning dataset or template; for templates, SerJReportTemplate sets type to "2".
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpDatasetParam implements Serializable{
	private String id;
	/**
	 * Holds the id of the owner row as a plain string with no object link.
	 */
	private String refId;
	private String type;
	private String name;
	private String desc;
	private String dataType;
	private String defaultValue;
	/**
	 * A string reference, not checked by this class.
	 */
	private String editorId;
	/**
	 * An Integer that may be null; any ordering by it has to handle missing values.
	 */
	private Integer seqNo;
	private String createdBy;
	/**
	 * createdTime is a string, so sorting it as text depends on a consistent format.
	 */
	private String createdTime;

	public TRpDatasetParam(){
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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
}
