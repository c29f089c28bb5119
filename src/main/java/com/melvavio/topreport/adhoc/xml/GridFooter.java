/*
 * Defines one total entry shown under a data grid column, linked to that column by headerName,
 * which is the only attribute. The MODE_ constants name a static and a dynamic mode, but setMode
 * accepts any string. text, dataset, field, type, prefix, suffix and scale hold the content, and
 * nothing in this class decides which of them a mode uses.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * 数据表合计
 */
@XStreamAlias("footer")
public class GridFooter {

    /** 静态模式 */
    public static final String MODE_STATIC = "static";
	
    /** 动态模式 */
    public static final String MODE_DYNAMIC = "dynamic";

    @XStreamAsAttribute
	String headerName;
	/**
	 * Compared by value, so it should hold one of the MODE_ constants' strings.
	 */
	String mode; // 显示模式：静态/动态
	String text;
	String dataset;
	String field;
	String type;// Sum Avg Max Min
	String suffix; // 后缀
	String prefix; // 前缀
	/**
	 * An int, so a footer whose scale is never set has scale 0.
	 */
	int scale; // 精确位数

	public String getDataset() {
		return dataset;
	}

	public String getField() {
		return field;
	}

	public String getHeaderName() {
		return headerName;
	}

	public String getMode() {
		return mode;
	}

	public String getPrefix() {
		return prefix;
	}

	public int getScale() {
		return scale;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}

	public void setDataset(String dataset) {
		this.dataset = dataset;
	}

	public void setField(String field) {
		this.field = field;
	}

	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Prints headerName, mode, text, dataset, field and type only; prefix, suffix and scale are
	 * left out, and null fields print as null.
	 */
	@Override
	public String toString() {
		return new StringBuilder("GridFooter [headerName=").append(headerName)
				.append(", mode=").append(mode).append(", text=").append(text)
				.append(", dataset=").append(dataset).append(", field=")
				.append(field).append(", type=").append(type).append("]")
				.toString();
	}

}
