/*
 * Serialized form of a field display format, written by XStream as the format element; built from
 * the matching bean properties of a TRpDatasetFieldFormat and stored back as that entity under the
 * given policy.
 */
package com.melvavio.topreport.demo.serialization.model;

import com.melvavio.topreport.demo.ImportEnum;
import com.melvavio.topreport.entity.TRpDatasetFieldFormat;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import org.springframework.beans.BeanUtils;

@XStreamAlias("format")
public class SerFormat extends AbstractSerModel {

	public SerFormat() {
	}

	public SerFormat(TRpDatasetFieldFormat m) {
		BeanUtils.copyProperties(m, this);
	}

	private String name;
	private String type;
	private String prefix;
	private String suffix;
	/**
	 * scale is Integer, so an unset scale on the entity stays null instead of turning into 0.
	 */
	private Integer scale;
	private String createdBy;
	private String createdTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public Integer getScale() {
		return scale;
	}

	public void setScale(Integer scale) {
		this.scale = scale;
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
		// No parents are resolved before storing, so no field of this record is rewritten to a new
		// id on import.
		storeEntity(TRpDatasetFieldFormat.class, policy);
	}
}
