package com.melvavio.ebank.business.common;

/**
 * A paged query: the HQL, the page size and the 1-based page index.
 */
public class PageQueryCondition {

	private String queryString;

	private int pageSize;

	private int pageIndex;

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
