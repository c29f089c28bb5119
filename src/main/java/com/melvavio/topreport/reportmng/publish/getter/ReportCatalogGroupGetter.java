/*
 * Pages through all roles by creation date and marks each role on the page with whether it is
 * linked to a catalog or a report. Each role on the current page is copied into a TRpRoleInfo.
 * With refType "0" the code looks for a TRpCatalogGroup row joining refId as catalog to the role,
 * and with refType "1" a TRpReportGroup row joining refId as report. The flag records whether such
 * a row was found.
 */
package com.melvavio.topreport.reportmng.publish.getter;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.Result;
import com.melvavio.commquery.result.ResultMng;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.entity.data.mng.RoleInfo;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

 public class ReportCatalogGroupGetter extends BaseGetter {


	@Override
	public Result call() throws AppException {
		
	    try {
	    	
	    			setValue2DataBus("QUERY_LOG_BUSI_NAME","报表用户组展现查询");
					Map param = getCommQueryServletRequest().getParameterMap();
					// everyPage must be non-zero because it divides the role count for the page
					// total.
					int everypage = Integer.parseInt((param.get("everyPage").toString()));
					
					int nextpage = Integer.parseInt((param.get("nextPage").toString()));
					
				     String hql = "from RoleInfo roleInfo order by roleInfo.createDate ";
				     List<RoleInfo> list = ROOTDAOUtils.getROOTDAO().queryByQL2List(hql);
					int num = nextpage * everypage;
					if(num > list.size())
					    num = list.size();
					// Link lookups run only for the roles on this page, one query each, not for
					// the whole role list.
					List resultList = list.subList(Math.min((nextpage - 1) * everypage, num), num);
					List newResultList = new ArrayList();
					
					String id = (String)param.get("refId");
					String type = (String)param.get("refType");
				 
				
					for (int i = 0; i < resultList.size(); i++) {
						
						RoleInfo roleInfo =  (RoleInfo)resultList.get(i);
						TRpRoleInfo newRoleInfo = new TRpRoleInfo();
						newRoleInfo.setId(roleInfo.getId());
						newRoleInfo.setRoleName(roleInfo.getRoleName());
						newRoleInfo.setStatusModFlag(roleInfo.getStatusModFlag());
						newRoleInfo.setRoleList(roleInfo.getRoleList());
						
						// A missing or empty refType marks every role unlinked; a non-empty value
						// other than "0" or "1" calls no setFlag at all.
						if (type!=null && !type.equals("")){
							if (type.equals("0")){
								//查询目录用户组关联关系
							
								
								 String groupHql = " from TRpCatalogGroup catalogGroup where 1=1 and catalogGroup.catalogId=? and catalogGroup.groupId ='"+roleInfo.getId()+"'";

								 ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
								 // refId is bound to the placeholder, while the role id is
								 // concatenated into the query text.
								 List refList = rootdao.getHibernateTemplate().find(groupHql, id);

							     if (refList!=null && !refList.isEmpty())
									newRoleInfo.setFlag(true);
							   else{
									newRoleInfo.setFlag(false);
							   }
							
							}else if (type.equals("1")){
								//查询报表用户组关联关系
								 String groupHql = " from TRpReportGroup reportGroup where 1=1 and reportGroup.reportId=? and reportGroup.groupId ='"+roleInfo.getId() +"'";
								 
								 ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
								 List refList = rootdao.getHibernateTemplate().find(groupHql, id);
								 if (refList!=null && !refList.isEmpty())
										newRoleInfo.setFlag(true);
								   else{
										newRoleInfo.setFlag(false);
								   }
							}
						}else{
							newRoleInfo.setFlag(false);
						}
						
						newResultList.add(newRoleInfo);
					}
			        ResultMng.fillResultByList(getCommonQueryBean(), getCommQueryServletRequest(), newResultList, getResult());
			        result.setContent(newResultList);
					// The page count comes from the full role list, so it stays the same whatever
					// refType is given.
					result.getPage().setTotalPage((list.size() - 1) / everypage + 1);
					result.init();
					setValue2DataBus("QUERY_LOG_BUSI_NAME","报表用户组展现查询");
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
