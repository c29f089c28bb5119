/*
 * Answers a common-query request for report records. It reads "id" and "reportType" from the
 * request parameters and picks the entity to query from the type. It runs an HQL find through the
 * shared root DAO, then hands the rows to ResultMng and the inherited result object. With a
 * missing, empty or unrecognised type the list stays empty, so the caller gets an empty result
 * instead of an error.
 */
package com.melvavio.topreport.reportmng.query.getter;

import com.melvavio.ebank.framework.util.DataFormat;
import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.Result;
import com.melvavio.commquery.result.ResultMng;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportQueryGetter extends BaseGetter {

	@SuppressWarnings("unchecked")
	public Result call() throws AppException {
		try {
			setValue2DataBus("QUERY_REPORT_NAME", "报表查询");
			
			Map param = getCommQueryServletRequest().getParameterMap();
			 
			String id  		= (String) param.get("id");
			
			String reportType  		= (String) param.get("reportType");		
			List list = new ArrayList();
			// Type "0" queries TRpReport and type "1" queries TRpAdhoc; the two checks are
			// separate ifs, but one value can match at most one of them.
			if(reportType != null && !reportType.equals(""))
			{
				if(reportType.equals("0"))
				{
					// "where 1=1" lets the optional id filter be appended with " and ..."
					// unconditionally; an empty id leaves the query unfiltered and returns every
					// row.
					String hql = " from TRpReport report where 1=1 ";
					List<Object> values = new ArrayList<Object>();
					if (!DataFormat.isEmpty(id)) {
						hql += " and report.id = ? ";
						values.add(id);
					}
					ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
					list = rootdao.getHibernateTemplate().find(hql, values.toArray());
				}
				 
				if(reportType.equals("1"))
				{
					String hql = " from TRpAdhoc report where 1=1 ";
					List<Object> values = new ArrayList<Object>();
					if (!DataFormat.isEmpty(id)) {
						hql += " and report.id = ? ";
						values.add(id);
					}
					ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
					list = rootdao.getHibernateTemplate().find(hql, values.toArray());
				}
			}
			
			ResultMng.fillResultByList(this.getCommonQueryBean(), this.getCommQueryServletRequest(), list, this.getResult());
			
			result.setContent(list);

			result.getPage().setTotalPage(list.size());

			result.init();

			setValue2DataBus("QUERY_REPORT_NAME", "报表查询");
			return result;
		} catch (AppException appEx) {
			throw appEx;
		} catch (Exception ex) {
			throw new AppException(Module.SYSTEM_MODULE, Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
		}
	}
}
