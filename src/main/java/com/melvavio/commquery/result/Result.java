package com.melvavio.commquery.result;

import java.util.ArrayList;
import java.util.List;

/**
 * What a getter answers: its page and the rows of that page.
 */
public class Result {

	private final Page page;

	private List content;

	public Result(Page page) {
		this.page = page;
	}

	public Page getPage() {
		return page;
	}

	public List getContent() {
		return content;
	}

	public void setContent(List content) {
		this.content = content;
	}

	/**
	 * Completes the result once it is filled: no content is an empty list.
	 */
	public void init() {
		if (content == null) {
			content = new ArrayList();
		}
	}
}
