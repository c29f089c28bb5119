/*
 * Serialized form of a dataset field editor, written by XStream as the editor element; it copies
 * the matching bean properties of a TRpDatasetFieldEditor, and store writes them back as that
 * entity under the import policy, with no parent or child lookups first.
 */
package com.melvavio.topreport.demo.serialization.model;

import com.melvavio.topreport.demo.ImportEnum;
import com.melvavio.topreport.entity.TRpDatasetFieldEditor;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import org.springframework.beans.BeanUtils;

@XStreamAlias("editor")
public class SerEditor extends AbstractSerModel {

	public SerEditor() {
	}

	public SerEditor(TRpDatasetFieldEditor m) {
		// Only properties whose names match the fields here are copied; any other entity property
		// is not carried into these fields.
		BeanUtils.copyProperties(m, this);
	}

	private String name;
	private String type;
	private String dataSrc;
	private String dataCfg;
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

	@Override
	public void store(ImportEnum policy) throws Exception {
		storeEntity(TRpDatasetFieldEditor.class, policy);
	}
}
