/*
 * Holds a data grid control for XStream. The bound dataset ID is an attribute. Header rows, body
 * cell definitions and footer totals are kept as lists, beside paging and display options: forced
 * style settings, row numbers, striping, row colors, cell alignment and column sorting. Headers
 * and cells grow through addHeader and addCell, while footers change only through setFooters or
 * the returned list.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据表模块
 */
@XStreamAlias("datagrid")
public class ControlGrid extends AbstractControl {

	/**
	 * The only attribute of the datagrid element; every other field below serializes as a child
	 * element.
	 */
	@XStreamAsAttribute
	String dataset; // 数据集ID
	List<GridHeader> headers = new ArrayList<GridHeader>(); // 抬头
	List<GridCell> cells = new ArrayList<GridCell>(); // 内容
	List<GridFooter> footers = new ArrayList<GridFooter>(); // 合计
	/**
	 * Left null until setPage is called.
	 */
	Page page; // 页码
	boolean forceGlobalSetting; // 是否强制使用自定义样式
	boolean rowNumber;
	boolean striped; // 隔行换色
	/**
	 * Color strings are stored as given; nothing here checks their format.
	 */
	String rowColor;
	String rowBgColor;
	String cellAlign; // 行对齐方式
	boolean columnSortable;
	
	public List<GridFooter> getFooters() {
		return footers;
	}

	public void setFooters(List<GridFooter> footers) {
		this.footers = footers;
	}

	public boolean isColumnSortable() {
		return columnSortable;
	}

	public void setColumnSortable(boolean columnSortable) {
		this.columnSortable = columnSortable;
	}

	public boolean isForceGlobalSetting() {
		return forceGlobalSetting;
	}

	public void setForceGlobalSetting(boolean forceGlobalSetting) {
		this.forceGlobalSetting = forceGlobalSetting;
	}

	public boolean isRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(boolean rowNumber) {
		this.rowNumber = rowNumber;
	}

	/**
	 * Appends to whichever list is current, so after setCells(null) this throws
	 * NullPointerException.
	 */
	public void addCell(GridCell cell) {
		this.cells.add(cell);
	}

	public void addHeader(GridHeader header) {
		this.headers.add(header);
	}

	public String getCellAlign() {
		return cellAlign;
	}

	public List<GridCell> getCells() {
		return cells;
	}

	public String getDataset() {
		return dataset;
	}

	public List<GridHeader> getHeaders() {
		return headers;
	}

	public Page getPage() {
		return page;
	}

	public String getRowBgColor() {
		return rowBgColor;
	}

	public String getRowColor() {
		return rowColor;
	}

	public boolean isStriped() {
		return striped;
	}

	public void setCellAlign(String cellAlign) {
		this.cellAlign = cellAlign;
	}

	public void setCells(List<GridCell> cells) {
		this.cells = cells;
	}

	public void setDataset(String dataset) {
		this.dataset = dataset;
	}

	public void setHeaders(List<GridHeader> headers) {
		this.headers = headers;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public void setRowBgColor(String rowBgColor) {
		this.rowBgColor = rowBgColor;
	}

	public void setRowColor(String rowColor) {
		this.rowColor = rowColor;
	}

	public void setStriped(boolean striped) {
		this.striped = striped;
	}

}
