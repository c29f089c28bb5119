package com.melvavio.commquery.result;

/**
 * The page a query asks for (1-based) and the number of pages of its result.
 */
public class Page {

	private final int everyPage;

	private final int currentPage;

	private int totalPage;

	public Page(int everyPage, int currentPage) {
		this.everyPage = everyPage;
		this.currentPage = currentPage;
	}

	public int getEveryPage() {
		return everyPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
}
