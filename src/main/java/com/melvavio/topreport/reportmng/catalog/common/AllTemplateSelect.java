/*
 * Serves a paged list of report templates to the common query framework, optionally filtered by a
 * name fragment taken from request parameter value1. call builds an HQL query and its bind values,
 * and copies the page size and page number from the inherited result's Page into the query
 * condition. It runs the paged query, then fills that same result with the rows and a total page
 * count before returning it. formatResult turns raw id/name rows into TRpTemplate objects.
 */
package com.melvavio.topreport.reportmng.catalog.common;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.Page;
import com.melvavio.commquery.result.Result;
import com.melvavio.commquery.result.ResultMng;
import com.melvavio.ebank.business.common.PageQueryCondition;
import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.framework.operation.orm.HQLDaoNoCursor;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpTemplate;

import java.util.ArrayList;
import java.util.List;

public class AllTemplateSelect extends BaseGetter{
 
	public Result call() throws AppException 
	{
		
		try
		{
			/** 创建分页查询条件对象 */
			PageQueryCondition queryCondition = new PageQueryCondition();
			/** 获得Result中的Page对象 */
			Page page = result.getPage();
			String tName = getCommQueryServletRequest().getParameter("value1");
			// Starts with no bind values, because the unfiltered query has no placeholder to bind.
			Object[] values = new Object[0];
			// A missing or empty value1 lists every template in ascending creation time.
			if(tName == null || tName.equals(""))
			{
				queryCondition.setQueryString(" from TRpTemplate template where 1=1 order by template.createdTime ");
			}
			else
			{
				queryCondition.setQueryString(" from TRpTemplate template where 1=1 and template.name like ? order by template.createdTime ");
				// The term is wrapped for a substring match and bound to the placeholder; for
				// example, value1 "sales" becomes "%sales%".
				values = new Object[] { "%" + tName + "%" };
			}
			/** 设置每页记录数和页号设置进分页查询条件对象 */
			queryCondition.setPageSize(page.getEveryPage());
			queryCondition.setPageIndex(page.getCurrentPage());

			/** 执行分页查询 */
			PageQueryResult queryResult = HQLDaoNoCursor.getInstance().pageQueryByQL(queryCondition, values);

			
			/** 装到result中 */
			ResultMng.fillResultByList(this.getCommonQueryBean(), this.getCommQueryServletRequest(), queryResult.getQueryResult(), getResult());
			result.setContent(queryResult.getQueryResult());
			// When the fetched page holds no rows, the total page count is set to 0 instead of
			// being computed.
			if(queryResult.getQueryResult().size() == 0)
			{
				result.getPage().setTotalPage(0);
			}
			else
			{
				// Otherwise the page count is taken from the query result for the current page
				// size.
				result.getPage().setTotalPage(queryResult.getPageCount(getResult().getPage().getEveryPage()));
			}
			result.init();
			return result;
		}
		catch(AppException ae)
		{
			// AppException is rethrown as is, so only other exceptions are wrapped below.
			throw ae;
		}
		catch (Exception e)
		{
			// Any other failure becomes an AppException under the system module and default code,
			// keeping the original message and cause.
			throw new AppException(Module.SYSTEM_MODULE,Rescode.DEFAULT_RESCODE,e.getMessage(),e);
		}
		
	}
	
	/**
	 * Maps each row's first two elements to id and name. Null or empty input gives an empty list,
	 * and a null element becomes the string "null" through String.valueOf.
	 */
	private List<TRpTemplate> formatResult(List<Object[]> param)
	{
		List<TRpTemplate>  resList = new ArrayList<TRpTemplate>();
		if(param != null && !param.isEmpty())
		{
			TRpTemplate tmpTemplate = null;
			for(Object[] row : param)
			{
				tmpTemplate = new TRpTemplate();
				tmpTemplate.setId(String.valueOf(row[0]));
				tmpTemplate.setName(String.valueOf(row[1]));
			
				resList.add(tmpTemplate);
			}
		}
		return resList;
	}
}
