/*
 * Chart y-axis mapped to the axisY element, with field, chart type, label and calculation all
 * written as attributes.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("axisY")
public class ChartAxisY {

	/**
	 * Static constants are not serialized; these name the values expected in type, and the CALC_
	 * ones below name those for calc, though nothing here checks them.
	 */
	public static final transient String PIE = "PIE";
	public static final transient String COLUMN = "COLUMN";
	public static final transient String AREA = "AREA";
	public static final transient String LINE = "LINE";
	
	public static final transient String CALC_DEFAULT = "DEFAULT";
	public static final transient String CALC_SUM = "SUM";
	public static final transient String CALC_COUNT = "COUNT";
	public static final transient String CALC_AVG = "AVG";
	public static final transient String CALC_MAX = "MAX";
	public static final transient String CALC_MIN = "MIN";
	
	@XStreamAsAttribute
	String field;
	
	@XStreamAsAttribute
	String type;
	
	@XStreamAsAttribute
	String label;
	
	@XStreamAsAttribute
	String calc;
	

	public String getCalc() {
		return calc;
	}

	public String getField() {
		return field;
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}
	
	public void setCalc(String calc) {
		this.calc = calc;
	}

	public void setField(String filed) {
		this.field = filed;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setType(String type) {
		this.type = type;
	}
	
}
