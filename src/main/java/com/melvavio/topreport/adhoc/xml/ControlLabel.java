/*
 * Plain text control, mapped by XStream to the label element, holding its text and style.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 普通文本模块
 */
@XStreamAlias("label")
public class ControlLabel extends AbstractControl {

	String text;
	Style style;

	public String getText() {
		return text;
	}

	public Style getStyle() {
		return style;
	}
}
