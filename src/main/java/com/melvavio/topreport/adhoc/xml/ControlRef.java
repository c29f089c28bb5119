/*
 * Expression control mapped to the XStream ref element, carrying an expression string as its
 * content plus a style.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 表达式模块
 */
@XStreamAlias("ref")
public class ControlRef extends AbstractControl {

	String content; // 表达式，如 $S{CURRENT_TIME}
	Style style;

	public String getContent() {
		return content;
	}

	public Style getStyle() {
		return style;
	}
}
