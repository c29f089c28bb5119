/*
 * Fills the shared paged Result from a field list held wholly in memory, slicing it by the page
 * number and page size the Result carries.
 */
package com.melvavio.topreport.datamng.dataset.getter;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.Result;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.datamng.dataset.service.DatasetManageService;
import com.melvavio.topreport.entity.TRpDatasetField;

import java.util.List;

/**
 * Pages the fields of a dataset (datasetId), or with cmd=sync the fields that
 * DatasetFieldAndParamSyncUpdate left in the session under _SYNC_FIELDS.
 */
public class DatasetFieldQueryGetter extends BaseGetter {

	@SuppressWarnings("unchecked")
	public Result call() throws AppException {
		try {
			int pageSize = getResult().getPage().getEveryPage();
			int pageIndex = getResult().getPage().getCurrentPage();
			List<TRpDatasetField> l;
			if ("sync".equals(getCommQueryServletRequest().getParameter("cmd"))) {
				l = (List<TRpDatasetField>) getHttpReq().getSession().getAttribute("_SYNC_FIELDS");
			} else {
				l = DatasetManageService.getInstance().getFields(getCommQueryServletRequest().getParameter("datasetId"));
			}
			// Page numbers start at 1: with pageSize 10 and 25 fields, page 3 takes indexes 20 to
			// 25, and a page past the end gets an empty slice because both bounds are capped at
			// the size.
			this.result.setContent(l.subList(Math.min(l.size(), pageSize * (pageIndex - 1)), Math.min(l.size(), pageSize * pageIndex)));
			// Ceiling division: 25 fields at 10 per page give 3 pages, and an empty list gives 0.
			this.result.getPage().setTotalPage((l.size() + pageSize - 1) / pageSize);
			this.result.init();
		} catch (AppException appEx) {
			// An AppException passes through unchanged; anything else is wrapped with the system
			// module and default result code, keeping its message and cause.
			throw appEx;
		} catch (Exception ex) {
			throw new AppException(Module.SYSTEM_MODULE, Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
		}
		return this.result;
	}
}
