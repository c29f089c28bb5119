/*
 * Base of report controls giving each a position and size, which XStream reads and writes as the
 * attributes left, top, width and height; all four are read-only here.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * 控件基类：位置与大小
 */
public abstract class AbstractControl {

	@XStreamAsAttribute
	int left;

	@XStreamAsAttribute
	int top;

	@XStreamAsAttribute
	int width;

	@XStreamAsAttribute
	int height;

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
