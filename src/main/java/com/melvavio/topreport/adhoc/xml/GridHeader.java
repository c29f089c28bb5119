/*
 * One header row of a data grid, holding its header cells in order. @XStreamImplicit writes each
 * cell directly under the header element with no wrapping element; addCell appends to the list,
 * which starts empty.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据表抬头
 */
@XStreamAlias("header")
public class GridHeader {

	@XStreamImplicit
	List<GridHeaderCell> cells = new ArrayList<GridHeaderCell>();

	public void addCell(GridHeaderCell cell) {
		this.cells.add(cell);
	}

	public List<GridHeaderCell> getCells() {
		return cells;
	}

	public void setCells(List<GridHeaderCell> cells) {
		this.cells = cells;
	}

}
