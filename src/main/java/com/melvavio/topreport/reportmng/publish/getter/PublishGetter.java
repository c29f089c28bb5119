/*
 * Pages through all publish records, optionally limited to one catalog and to those created by the
 * current teller, ordered by creation time ascending. No effectStatus or status filter is applied.
 */
package com.melvavio.topreport.reportmng.publish.getter;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.Result;
import com.melvavio.commquery.result.ResultMng;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpPublish;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishGetter extends BaseGetter {


	@Override
	public Result call() throws AppException {
		
	    try {
	    	
	    			setValue2DataBus("QUERY_LOG_BUSI_NAME","报表展现查询");
					Map param = getCommQueryServletRequest().getParameterMap();
					int everypage = Integer.parseInt((param.get("everyPage")
							.toString()));
					int nextpage = Integer.parseInt((param.get("nextPage").toString()));
					
					String catalogId = (String)param.get("catalogId");
					String flag = (String)param.get("flag");

				     ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
				     
				     String hql = " from TRpPublish publish where 1=1 ";
				     // Holds the bound values in placeholder order; only the catalog filter uses a
				     // placeholder, so it holds at most one value.
				     List<Object> values = new ArrayList<Object>();
				     // A missing or empty catalogId lists records from every catalog.
				     if (catalogId!=null && !catalogId.equals("")){
				     	hql = hql+" and publish.catalogId = ? ";
				     	values.add(catalogId);
				     }
				     
				     if (flag!=null && flag.equals("true")){
						 String trlno = GlobalInfo.getCurrentInstance().getTlrno();
						 hql = hql+ " and  publish.createdBy = '"+ trlno + "'";
					 }
					    
					 hql = hql + " order by publish.createdTime asc ";

				     // The full result is loaded and then paged in memory below.
				     List<TRpPublish> list  = (List<TRpPublish>) rootdao.getHibernateTemplate().find(hql, values.toArray());
				     
					 int num = nextpage * everypage;
					if(num > list.size())
					    num = list.size();
					// The start is capped at num, so a page past the end comes back empty instead
					// of throwing.
					List resultList = list.subList(Math.min((nextpage - 1) * everypage, num), num);
			        ResultMng.fillResultByList(getCommonQueryBean(), getCommQueryServletRequest(), resultList, getResult());
			        result.setContent(resultList);
					// For example, 25 rows at 10 per page give (24 / 10) + 1 = 3 pages.
					result.getPage().setTotalPage((list.size() - 1) / everypage + 1);
					result.init();

					setValue2DataBus("QUERY_LOG_BUSI_NAME","报表展现查询");
				    return result;
				
	    } catch (CommonException e) {
	        throw new AppException(Module.SYSTEM_MODULE, Rescode.DEFAULT_RESCODE, e.getMessage());
	    } catch (AppException appEx) {
	        throw appEx;
	    } catch (Exception ex) {
	        throw new AppException(Module.SYSTEM_MODULE, Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
	    }
	}
}
