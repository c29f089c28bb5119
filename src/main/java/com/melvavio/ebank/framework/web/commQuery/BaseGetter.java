package com.melvavio.ebank.framework.web.commQuery;

import com.melvavio.commquery.config.bean.base.ICommonQueryBaseBean;
import com.melvavio.commquery.result.Result;
import com.melvavio.common.log.HtLog;
import com.melvavio.common.log.HtLogFactory;
import com.melvavio.exception.AppException;

import javax.servlet.http.HttpServletRequest;

/**
 * A CommQuery query. The servlet fills the request, its configuration and the result with the
 * page asked for before {@link #call()}.
 */
public abstract class BaseGetter {

	protected final HtLog logger = HtLogFactory.getLogger(getClass());

	protected Result result;

	protected CommQueryServletRequest commQueryServletRequest;

	private ICommonQueryBaseBean commonQueryBean;

	public abstract Result call() throws AppException;

	void init(ICommonQueryBaseBean bean, CommQueryServletRequest request, Result result) {
		this.commonQueryBean = bean;
		this.commQueryServletRequest = request;
		this.result = result;
	}

	public Result getResult() {
		return result;
	}

	public CommQueryServletRequest getCommQueryServletRequest() {
		return commQueryServletRequest;
	}

	public ICommonQueryBaseBean getCommonQueryBean() {
		return commonQueryBean;
	}

	public HttpServletRequest getHttpReq() {
		return (HttpServletRequest) commQueryServletRequest.getRequest();
	}

	/**
	 * Hands a value of the query on to the rest of the request (e.g. its business log name).
	 */
	public void setValue2DataBus(String key, String value) {
		getHttpReq().setAttribute(key, value);
	}
}
