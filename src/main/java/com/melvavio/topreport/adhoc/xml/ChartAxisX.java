/*
 * Chart x-axis mapped to the axisX element, carrying the field it reads and a grouping flag, both
 * written as attributes.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("axisX")
public class ChartAxisX {

	@XStreamAsAttribute
	String field;
	
	@XStreamAsAttribute
	boolean groupEnable;

	public boolean isGroupEnable() {
		return groupEnable;
	}

	public void setGroupEnable(boolean groupEnable) {
		this.groupEnable = groupEnable;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}
	
	

}
