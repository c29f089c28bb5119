/*
 * Serializable bean for one image record: id, name, suffix, creator and creation time as strings,
 * and the image bytes as a java.sql.Blob. The accessors only get and set, with no checks or
 * copying.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpImage implements Serializable{
	private String id;
	private String imageName;
	private String suffix;
	/**
	 * A JDBC Blob rather than a byte array, so callers read the bytes through Blob methods such as
	 * getBinaryStream or getBytes.
	 */
	private java.sql.Blob content;
	private String createTime;
	private String createBy;

	public TRpImage(){
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public java.sql.Blob getContent() {
		return content;
	}

	public void setContent(java.sql.Blob content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
}
