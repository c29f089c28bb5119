package com.melvavio.topreport.adhoc.print.jasper;

import com.melvavio.topreport.adhoc.xml.GridCell;

import org.springframework.beans.BeanUtils;

/**
 * Grid cell extended with the width of the header leaf it prints under.
 */
public class ExtendGridCell extends GridCell {

	int width;

	public ExtendGridCell(GridCell prototype) {
		BeanUtils.copyProperties(prototype, this);
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
