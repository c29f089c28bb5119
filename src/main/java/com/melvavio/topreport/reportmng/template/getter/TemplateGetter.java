/*
 * Serves one page of report templates, optionally filtered by name, to the common query framework.
 * call() reads the paging and name values from the request parameters and builds an HQL query that
 * always sorts by creation time. It loads every matching row, then cuts out the requested page in
 * memory. The page goes back through ResultMng and the shared result object, and any failure other
 * than AppException is wrapped as AppException.
 */
package com.melvavio.topreport.reportmng.template.getter;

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

public class TemplateGetter  extends BaseGetter { 
	
	@SuppressWarnings("unchecked")
	public Result call() throws AppException {
		try {

			setValue2DataBus("QUERY_TEMPLATE_NAME",
					"报表模板查询");
			Map param = getCommQueryServletRequest().getParameterMap();
			// A missing everyPage or nextPage makes toString() fail, and the catch below wraps
			// that as AppException.
			int everypage = Integer.parseInt(param.get("everyPage")
					.toString());
			int nextpage = Integer.parseInt(param.get("nextPage").toString());
			String name = (String)param.get("name");
			
			String hql = " from TRpTemplate template where 1=1 ";
			List<Object> values = new ArrayList<Object>();
			// An empty name adds no filter; otherwise the name matches anywhere in the template
			// name, e.g. "sal" becomes "%sal%".
			if(!DataFormat.isEmpty(name)){
				hql += " and template.name like ? ";
				values.add("%" + name + "%");
			}
			hql += " order by template.createdTime ";
			
			ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
			List list = rootdao.getHibernateTemplate().find(hql, values.toArray());
			// Paging is done on the full list. With everyPage=10, nextPage=3 and 25 rows, maxIndex
			// is capped from 30 to 25 and the slice is 20..25, which is 5 rows.
			int maxIndex = nextpage * everypage;
			if(maxIndex>list.size())
				maxIndex = list.size();
			List resultList = list.subList(Math.min((nextpage - 1) * everypage, maxIndex),
					maxIndex);
			
			ResultMng.fillResultByList(getCommonQueryBean(),
					getCommQueryServletRequest(), resultList, getResult());
			this.result.setContent(resultList);
			// Integer division rounds up: 25 rows at 10 per page gives (24)/10+1=3. An empty list
			// gives (-1)/10+1=1, and everyPage=0 throws ArithmeticException here.
			this.result.getPage().setTotalPage(
					(list.size() - 1) / everypage + 1);
			this.result.init();
			setValue2DataBus("QUERY_TEMPLATE_NAME",
					"报表模板查询");
			return this.result;
		} catch (AppException appEx) {
			throw appEx;
		} catch (Exception ex) {
			throw new AppException(Module.SYSTEM_MODULE,
					Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
		}
	
    }
}
