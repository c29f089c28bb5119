/*
 * Serializable bean for a field editor: an id, a name, a type, dataSrc and dataCfg strings, and
 * creation fields. Its getters and setters pass values through unchanged.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpDatasetFieldEditor implements Serializable{
	private String id;
	private String name;
	private String type;
	/**
	 * dataSrc and dataCfg are opaque strings here; whatever structure they have is interpreted
	 * elsewhere.
	 */
	private String dataSrc;
	private String dataCfg;
	private String createdBy;
	/**
	 * Creation time is held as a string with no format enforced.
	 */
	private String createdTime;

	public TRpDatasetFieldEditor(){
		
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

	public String getDataSrc() {
		return dataSrc;
	}

	public void setDataSrc(String dataSrc) {
		this.dataSrc = dataSrc;
	}

	public String getDataCfg() {
		return dataCfg;
	}

	public void setDataCfg(String dataCfg) {
		this.dataCfg = dataCfg;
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
