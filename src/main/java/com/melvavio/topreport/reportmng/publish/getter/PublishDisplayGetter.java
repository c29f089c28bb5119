/*
 * Pages through the published reports a teller may view in one catalog. Unless type is "1", the
 * teller's roles from TlrRoleRel become a quoted id list. Each TRpReportGroup row for those roles
 * then yields at most one publish record that is effective ("1"), has status "2" and lies in the
 * catalog. With type "1", all such records in the catalog are taken, narrowed to the teller's own
 * when flag is "true". The list is paged in memory and put into the common-query result.
 */
package com.melvavio.topreport.reportmng.publish.getter;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.Result;
import com.melvavio.commquery.result.ResultMng;
import com.melvavio.ebank.business.common.BaseDAOUtils;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.data.mng.TlrRoleRel;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpPublish;
import com.melvavio.topreport.entity.TRpReportGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishDisplayGetter  extends BaseGetter {


	@Override
	public Result call() throws AppException {
		
	    try {
	    	
	    			setValue2DataBus("QUERY_LOG_BUSI_NAME","报表展现查询");
					Map param = getCommQueryServletRequest().getParameterMap();
					// everyPage must be a non-zero number because it divides the row count for the
					// page total; a missing value ends in an AppException.
					int everypage = Integer.parseInt((param.get("everyPage")
							.toString()));
					int nextpage = Integer.parseInt((param.get("nextPage").toString()));
					
					String catalogId = (String)param.get("catalogId");
					String type = (String)param.get("type");
					String flag = (String)param.get("flag");
					
				     String tlrno = GlobalInfo.getCurrentInstance().getTlrno();
				     String trHql = "from TlrRoleRel ref where ref.tlrno = '"+tlrno+"' " ;
				     List<TlrRoleRel> roleList = BaseDAOUtils.getHQLDAO().queryByQL2List(trHql);
					String roleId = "";
				     if (roleList!=null && !roleList.isEmpty()){
				     	for (TlrRoleRel roleInfo : roleList){
				     		if (roleId.equals("")){
				     			// Roles 3 and 7, for example, give "'3','7'" for the IN clause
				     			// below.
				     			roleId = "'" +String.valueOf(roleInfo.getRoleId())+"'";
				     		}else{
				     			roleId = roleId+",'" +String.valueOf(roleInfo.getRoleId())+"'";
				     		}
				     	} 
				     }	
				     if (roleId.equals("")){
				     	// An empty list would leave "in ()", so a single empty id is used instead,
				     	// and only groups with an empty id can match.
				     	roleId = "''";
				     }
					
				     List<TRpPublish> list  = new ArrayList<TRpPublish>();
				     if (type==null || !type.equals("1")){
				         String groupHql = "from TRpReportGroup reportGroup where 1=1 and reportGroup.groupId in ("+roleId+") order by reportGroup.createdTime  ";
				         List<TRpReportGroup> reportGroups = BaseDAOUtils.getHQLDAO().queryByQL2List(groupHql);
					
						      
						     for (TRpReportGroup group : reportGroups){ 
						     	 // One query runs per group row; a report linked to two of the
						     	 // teller's roles is added twice.
						     	 String hql = "from  TRpPublish publish where 1=1 and effectStatus='1' and status='2' and publish.id = '"+group.getReportId()+"' and publish.catalogId = ? ";
						     	
						     	 List<TRpPublish> reportList = (List<TRpPublish>) BaseDAOUtils.getHQLDAO().getHibernateTemplate().find(hql, catalogId); 
						     	 if (reportList!=null && !reportList.isEmpty()){
						     	 	list.add(reportList.get(0));
						     	 }
						     }
				     }else{
				     	String hql = "from  TRpPublish publish where 1=1 and effectStatus='1' and status='2' and publish.catalogId = ? ";
				     	if (flag!=null && flag.equals("true")){
							 String trlno = GlobalInfo.getCurrentInstance().getTlrno();
							 hql = hql+ " and  publish.createdBy = '"+ trlno + "'";
						}
			     	 List<TRpPublish> reportList = (List<TRpPublish>) BaseDAOUtils.getHQLDAO().getHibernateTemplate().find(hql, catalogId); 
			     	 if (reportList!=null && !reportList.isEmpty()){
			     	 	list.addAll(reportList);
			     	 }
				     }
				     
					// With everyPage 10, nextPage 3 and 25 rows, num becomes 30 and is capped to
					// 25, so the slice is rows 20 to 25. A page past the end gives an empty slice
					// because the start is capped at num.
					int num = nextpage * everypage;
					if(num > list.size())
					    num = list.size();
					List resultList = list.subList(Math.min((nextpage - 1) * everypage, num), num);
			        ResultMng.fillResultByList(getCommonQueryBean(), getCommQueryServletRequest(), resultList, getResult());
			        result.setContent(resultList);
					// Integer division gives 3 pages for 25 rows, and 1 page for an empty list,
					// since -1 / 10 is 0.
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
