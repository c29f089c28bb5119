/*
 * Pairs a condition expression with the style used for a grid cell's conditional formatting. Both
 * are plain child elements.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 数据表内容条件格式化模块
 */
@XStreamAlias("policy")
public class GridCellPolicy {

	String expression;
	Style style;

	public String getExpression() {
		return expression;
	}

	public Style getStyle() {
		return style;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

}
