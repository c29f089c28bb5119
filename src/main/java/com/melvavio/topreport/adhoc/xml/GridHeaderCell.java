/*
 * One cell of a grid header, mapped to the XStream headerCell element with every field written as
 * an attribute and reachable through plain getters and setters; a cell is tied to data cells only
 * by its name.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * 数据表抬头单元格；group为合并单元格，其子单元格在下一行抬头中
 */
@XStreamAlias("headerCell")
public class GridHeaderCell {

	@XStreamAsAttribute
	String name; // 列名，GridCell以headerName引用
	@XStreamAsAttribute
	String title;
	@XStreamAsAttribute
	int width;
	/**
	 * Spans are plain ints, so a cell read without colspan or rowspan holds 0 for them, not 1.
	 */
	@XStreamAsAttribute
	int colspan;
	@XStreamAsAttribute
	int rowspan;
	@XStreamAsAttribute
	boolean group;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getColspan() {
		return colspan;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public int getRowspan() {
		return rowspan;
	}

	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}
}
