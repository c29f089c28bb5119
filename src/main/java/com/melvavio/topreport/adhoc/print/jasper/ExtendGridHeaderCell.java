/*
 * Wraps a grid header cell with layout data: its properties are copied from a prototype, and it
 * adds x/y coordinates, a depth, a parent link and, for group cells only, a child list, so header
 * cells can be arranged as a tree.
 */
package com.melvavio.topreport.adhoc.print.jasper;

import com.melvavio.topreport.adhoc.xml.GridHeaderCell;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

public class ExtendGridHeaderCell extends  GridHeaderCell  {
	
	//asis 坐标
	int x;
	//asis 坐标
	int y;
	
	List<ExtendGridHeaderCell> children;
	ExtendGridHeaderCell parent;
	int dept; 
	
	
	public int getDept() {
		return dept;
	}

	public void setDept(int dept) {
		this.dept = dept;
	}

	public ExtendGridHeaderCell getParent() {
		return parent;
	}

	public void setParent(ExtendGridHeaderCell parent) {
		this.parent = parent;
	}

	public void addChild(ExtendGridHeaderCell child) {
		this.children.add(child);
	}

	public List<ExtendGridHeaderCell> getChildren() {
		return children;
	}

	public void setChildren(List<ExtendGridHeaderCell> children) {
		this.children = children;
	}


	public ExtendGridHeaderCell(GridHeaderCell prototype){
		BeanUtils.copyProperties(prototype, this);
		if(this.isGroup()){
			// Only group cells get a list, so addChild must only be called on a group cell.
			children = new ArrayList<ExtendGridHeaderCell>();
		}
	}
	

	public int getX() {
		return x;
	}


	public int getY() {
		return y;
	}


	public void setX(int x) {
		this.x = x;
	}


	public void setY(int y) {
		this.y = y;
	}

	/**
	 *  返回 height . 
	 */
	public int getHeight() {
		int h = 0;
		if(this.isGroup()){
			h = 1; //合并单元格高度为1
		}else{
			// Leaf height is the rowspan minus the row coordinate, e.g. rowspan 3 at y 1 gives 2.
			h = super.getRowspan() - y;
		}
		return h;
	}

}
