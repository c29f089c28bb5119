package com.melvavio.commquery.result;

import com.melvavio.commquery.config.bean.base.ICommonQueryBaseBean;
import com.melvavio.exception.AppException;

import java.util.List;

import javax.servlet.ServletRequest;

public class ResultMng {

	/**
	 * Puts the rows of a query into its result.
	 */
	public static void fillResultByList(ICommonQueryBaseBean bean, ServletRequest request, List list, Result result) throws AppException {
		result.setContent(list);
	}
}
