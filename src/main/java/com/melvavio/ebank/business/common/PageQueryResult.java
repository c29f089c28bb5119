package com.melvavio.ebank.business.common;

import java.util.List;

/**
 * One page of a query with the total row count.
 */
public class PageQueryResult {

	private List queryResult;

	private int totalCount;

	public List getQueryResult() {
		return queryResult;
	}

	public void setQueryResult(List queryResult) {
		this.queryResult = queryResult;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * @return the number of pages of that size holding all rows
	 */
	public int getPageCount(int pageSize) {
		return pageSize <= 0 ? 1 : (totalCount + pageSize - 1) / pageSize;
	}
}
