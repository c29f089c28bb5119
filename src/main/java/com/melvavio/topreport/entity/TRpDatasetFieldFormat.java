/*
 * Serializable bean for a field format: a type, prefix and suffix strings, a scale, and creation
 * fields. Only accessors are present, with no formatting logic.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpDatasetFieldFormat implements Serializable{
	private String id;
	private String name;
	private String type;
	/**
	 * Prefix and suffix are stored as given; null and empty are both allowed.
	 */
	private String prefix;
	private String suffix;
	/**
	 * An Integer, so a missing scale is null rather than 0, and callers must check for null before
	 * unboxing.
	 */
	private Integer scale;
	private String createdBy;
	private String createdTime;

	public TRpDatasetFieldFormat(){
		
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
}
