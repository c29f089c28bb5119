/*
 * Root of the adhoc report model, mapped to the adhoc element with its id as an attribute; bands,
 * fields and page settings become child elements.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("adhoc")
public class Adhoc {
	
	@XStreamAsAttribute
	String id;
	
	
	List<AbstractBand> bands = new ArrayList<AbstractBand>();
	List<Field> fields = new ArrayList<Field>();
	Page pageSetting;     
	
	/**
	 * Appends, so bands serialize in the order they were added.
	 */
	public void addBand(AbstractBand band){
		bands.add(band);
	}
	
	public void addField(Field field){
		fields.add(field);
	}

	
	/**
	 * Returns the live list rather than a copy.
	 */
	public List<AbstractBand> getBands() {
		return bands;
	}

	public List<Field> getFields() {
		return fields;
	}
	
	public String getId() {
		return id;
	}

	public Page getPageSetting() {
		return pageSetting;
	}

	public void setBands(List<AbstractBand> bands) {
		this.bands = bands;
	}

	public void setFields(List<Field> fields) {
		this.fields = fields;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPageSetting(Page pageSetting) {
		this.pageSetting = pageSetting;
	}
}
