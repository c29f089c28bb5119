/*
 * One body cell definition of a data grid. headerName ties it by name to a header cell, expression
 * gives its content, defaultStyle its normal look, and policies a list of conditional formats.
 * Only headerName is an attribute; the rest serialize as child elements.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据表内容
 */
@XStreamAlias("cell")
public class GridCell {

	@XStreamAsAttribute
	String headerName; // 列名，对应GridHeader中的HeaderCell的名称
	String expression; // 内容表达式
	Style defaultStyle;
	List<GridCellPolicy> policies = new ArrayList<GridCellPolicy>();

	public void addPolicy(GridCellPolicy policy) {
		this.policies.add(policy);
	}

	public Style getDefaultStyle() {
		return defaultStyle;
	}

	public String getExpression() {
		return expression;
	}

	public String getHeaderName() {
		return headerName;
	}

	public List<GridCellPolicy> getPolicies() {
		return policies;
	}

	public void setDefaultStyle(Style defaultStyle) {
		this.defaultStyle = defaultStyle;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}

	public void setPolicies(List<GridCellPolicy> policies) {
		this.policies = policies;
	}

}
