/*
 * Update handler for the common query framework whose saveOrUpdate does no saving or updating and
 * returns null, so callers receive no UpdateReturnBean.
 */
package com.melvavio.topreport.common.getter;

import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MyDownInfoUpdater extends BaseUpdate {

	@Override
	public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean resultBeans, HttpServletRequest request,
			HttpServletResponse response) throws AppException {
		return null;
	}

}
