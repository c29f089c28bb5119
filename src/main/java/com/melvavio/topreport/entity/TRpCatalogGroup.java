/*
 * Serializable bean linking a catalogId to a groupId, with an id and creation fields. Nothing here
 * stops the same pair from appearing twice; any such rule has to be kept by the code that saves
 * these rows.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpCatalogGroup implements Serializable{
	private String id;
	/**
	 * Both ids are plain strings with no object link, so they stay unchecked until used.
	 */
	private String catalogId;
	private String groupId;
	private String createdBy;
	private String createdTime;

	public TRpCatalogGroup(){
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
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
