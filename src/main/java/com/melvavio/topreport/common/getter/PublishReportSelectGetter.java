/*
 * Query getter that lists the distinct report id and name pairs of published reports with the type
 * given in the reportType request parameter. call() gets the list from getData(), fills the shared
 * result with it, and wraps any failure other than AppException in an AppException. getData()
 * pages the HQL query using the page size and current page already held in that same result.
 */
package com.melvavio.topreport.common.getter;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.Result;
import com.melvavio.commquery.result.ResultMng;
import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpPublish;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 拉取可发布的报表数据
 */
public class PublishReportSelectGetter  extends BaseGetter {

	@Override
	public Result call() throws AppException {
		try {
			List<TRpPublish> datas = getData();
			ResultMng.fillResultByList(this.getCommonQueryBean(),
					this.getCommQueryServletRequest(),
					datas,
					this.getResult());
			result.setContent(datas);
			// The page count is forced to 1, because the total returned by the paged query is not
			// carried over into this result.
			result.getPage().setTotalPage(1);
			result.init();
			return result;
		} catch (AppException appEx) {
			throw appEx;
		} catch (Exception ex) {
			throw new AppException(Module.SYSTEM_MODULE,Rescode.DEFAULT_RESCODE,ex.getMessage(),ex);
		}
	}


	private  List<TRpPublish> getData()throws AppException{
		int pageSize = this.getResult().getPage().getEveryPage();
		int pageIndex = this.getResult().getPage().getCurrentPage();
		String reportType = getCommQueryServletRequest().getParameter("reportType");
		List<TRpPublish> publishList = new ArrayList<TRpPublish>();
		PageQueryResult result = new PageQueryResult();
		// A blank or missing reportType skips the query, and an empty list is returned.
		if(StringUtils.isNotBlank(reportType)){
			StringBuffer hql = new StringBuffer("select distinct reportId,name from TRpPublish pu where 1=1 ");
			hql.append(" and reportType=?");
			result = ROOTDAOUtils.getROOTDAO().pageQueryByHql(pageIndex, pageSize, hql.toString(), reportType);
			List list = result.getQueryResult();
			TRpPublish publish = null;
			for (int i = 0; i < list.size(); i++) {
				// Each row of the projection is an Object[] in select order: index 0 holds
				// reportId and index 1 holds name.
				Object[] objs =(Object[]) list.get(i);
				publish = new TRpPublish();
				publish.setReportId(objs[0].toString());
				publish.setName(objs[1].toString());
				publishList.add(publish);
			}
		}else{
			return publishList;
		}
		return publishList;
	}
}
