/*
 * Serves one page of dataset parameters to the common query framework. When the request's cmd is
 * "sync", it pages a list already held in the session under _SYNC_PARAMS. Otherwise it builds an
 * HQL query from the request filters and pages it through DatasetParamManageService. Either way,
 * the page is filled into the shared result, whose total page count comes from PageQueryResult.
 * Checked AppExceptions pass through unchanged, and any other exception is wrapped in a
 * system-module AppException.
 */
package com.melvavio.topreport.datamng.param.getter;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.Result;
import com.melvavio.commquery.result.ResultMng;
import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.datamng.param.service.DatasetParamManageService;
import com.melvavio.topreport.entity.TRpDatasetParam;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DatasetParamQueryGetter extends BaseGetter {

	@SuppressWarnings("unchecked")
	public Result call() throws AppException {
		try {

			PageQueryResult pageResult = new PageQueryResult();

			String qCmd = this.getCommQueryServletRequest().getParameter("cmd");
			// The sync branch never touches the database; it slices the session list in memory.
			if ("sync".equals(qCmd)) {
				int pageSize = getResult().getPage().getEveryPage();
				int pageIndex = getResult().getPage().getCurrentPage();
				
				List<TRpDatasetParam> l = (List<TRpDatasetParam>) this.getHttpReq().getSession().getAttribute("_SYNC_PARAMS");

				// Pages are 1-based. With pageSize 10, pageIndex 3 and 25 items, start = min(25,
				// 20) = 20 and end = min(25, 30) = 25, so items 20 to 24 are shown. At pageIndex
				// 4, both become 25, giving an empty page instead of an exception.
				int start = Math.min(l.size(), pageSize * (pageIndex - 1));
				int end = Math.min(l.size(), pageSize * pageIndex);
				
				pageResult.setQueryResult(l.subList(start, end));
				// The total is the whole session list, so page counts stay correct across slices.
				pageResult.setTotalCount(l.size());
			} else {
				pageResult = getData();
			}

			// 3、查询结果集放到Result
			ResultMng.fillResultByList(this.getCommonQueryBean(), this.getCommQueryServletRequest(), pageResult.getQueryResult(), this.getResult());
			this.result.setContent(pageResult.getQueryResult());
			// Total pages are derived from the total count and the current page size.
			this.result.getPage().setTotalPage(pageResult.getPageCount(this.getResult().getPage().getEveryPage()));
			this.result.init();

		} catch (AppException appEx) {
			throw appEx;
		} catch (Exception ex) {
			// Any non-AppException, including one from a missing session list, is wrapped here
			// with its message and cause.
			throw new AppException(Module.SYSTEM_MODULE, Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
		}
		return this.result;
	}

	/**
	 * 获得参数列表
	 * 
	 * @return 分页查询结果
	 */
	private PageQueryResult getData() throws AppException {
		// 1、取得分页信息
		int pageSize = getResult().getPage().getEveryPage();
		int pageIndex = getResult().getPage().getCurrentPage();

		DatasetParamManageService service = DatasetParamManageService.getInstance();

		// 2、组SQL
		StringBuffer hql = new StringBuffer("select po from TRpDatasetParam po where 1=1 ");
		// Bind values are added in the same order as the ? placeholders appended to hql.
		List<Object> values = new ArrayList<Object>();

		String qDatasetId = getCommQueryServletRequest().getParameter("datasetId");
		// type defaults to "1" when absent or empty, and is used only when a datasetId is given.
		String type=getCommQueryServletRequest().getParameter("type");
		if (type == null || type.equals("")){
			type = "1";
		}
		// A non-blank datasetId replaces the "1=1" base with a query fixed to that type and refId.
		// The base query's "1=1" means every later filter can start with " and".
		if (StringUtils.isNotBlank(qDatasetId)) {
			hql = new StringBuffer("select po from TRpDatasetParam po where po.type=? and po.refId=? ");
			values.add(type);
			values.add(qDatasetId);
		}

		String qId = this.getCommQueryServletRequest().getParameter("id");
		String qName = this.getCommQueryServletRequest().getParameter("qName");
		String qDesc = this.getCommQueryServletRequest().getParameter("qDesc");
		String qDataType = this.getCommQueryServletRequest().getParameter("qDataType");

		// An id filter overrides the name, data type and description filters, which are ignored
		// when id is present.
		if (StringUtils.isNotBlank(qId)) {
			hql.append(" and po.id =?");
			values.add(qId);
		} else {

			if (StringUtils.isNotBlank(qName)) {
				hql.append(" and po.name like ?");
				// Name and description match as substrings by wrapping the input in % on both
				// sides; data type must match exactly.
				values.add("%" + qName + "%");
			}
			if (StringUtils.isNotBlank(qDataType)) {
				hql.append(" and po.dataType = ?");
				values.add(qDataType);
			}
			
			if (StringUtils.isNotBlank(qDesc)) {
				hql.append(" and po.desc like ?");
				values.add("%" + qDesc + "%");
			}
		}
		// Newest parameters come first.
		hql.append(" order by po.createdTime desc");
		return service.list(pageIndex, pageSize, hql.toString(), values.toArray());
	}
}
