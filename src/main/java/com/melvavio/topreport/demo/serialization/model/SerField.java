/*
 * Serialized form of a dataset field, written by XStream as the field element and filled from the
 * matching bean properties of a TRpDatasetField; its own store does nothing.
 */
package com.melvavio.topreport.demo.serialization.model;

import com.melvavio.topreport.demo.ImportEnum;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import org.springframework.beans.BeanUtils;

@XStreamAlias("field")
public class SerField extends AbstractSerModel {

	public SerField() {
	}

	public SerField(TRpDatasetField m) {
		BeanUtils.copyProperties(m, this);
	}

	/**
	 * datasetId is copied as it stands on the entity, so an exported file holds the dataset's id
	 * at the time of export; store leaves it untouched.
	 */
	private String datasetId;
	private String name;
	private String desc;
	private String dataType;
	/**
	 * length is Integer, so a field without a length on the entity stays null here rather than 0.
	 */
	private Integer length;
	private String format;
	private String createdBy;
	private String createdTime;

	public String getDatasetId() {
		return datasetId;
	}

	public void setDatasetId(String datasetId) {
		this.datasetId = datasetId;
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

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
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

	/**
	 * The dataset that uses the field stores it (SerDataset), once its own id is known.
	 */
	@Override
	public void store(ImportEnum policy) throws Exception {
	}
}
