/*
 * Plugs into the shared BaseUpdate framework as an updater: the framework calls saveOrUpdate with
 * the submitted multi-row update data and the current servlet request and response.
 */
package com.melvavio.topreport.adhoc.updater;

import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdhocAddUpdater extends BaseUpdate {
	

	@Override
	public UpdateReturnBean saveOrUpdate(
			MultiUpdateResultBean updateResultBean,
			HttpServletRequest request, HttpServletResponse response)
			throws AppException {
		return null;
	}

}
