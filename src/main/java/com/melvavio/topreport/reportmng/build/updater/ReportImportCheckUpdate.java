/*
 * Confirms a report import after a check step. Every record under ReportImportCheck becomes a
 * ReportCheckResultBean. If any record of type adhoc or report is left unselected, the request
 * fails with RPW0213 before anything is imported. Otherwise the beans go to ReportImportOperation
 * with CMD_IMPORT, together with the check result stored earlier in the session under
 * _REPORT_CHECK_RESULT_KEY.
 */
package com.melvavio.topreport.reportmng.build.updater;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.reportmng.build.bean.ReportCheckResultBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportImportCheckUpdate extends BaseUpdate{
	
	@SuppressWarnings("rawtypes")
	@Override
	public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean, HttpServletRequest request,
			HttpServletResponse response) throws AppException {
		try {
			UpdateReturnBean updateReturnBean = new UpdateReturnBean();
			UpdateResultBean updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("ReportImportCheck");
			
			List<ReportCheckResultBean> list = new ArrayList<ReportCheckResultBean>();
			ReportCheckResultBean bean = new ReportCheckResultBean();
			boolean flag = true;
			Map map = null;
			
			// Every record is consumed, and the flag can only be cleared, never reset. One
			// unselected adhoc or report row therefore fails the whole batch, even if all the
			// others are selected.
			while(updateResultBean.hasNext()){
				bean = new ReportCheckResultBean();
				map = updateResultBean.next();
				bean.setName(map.get("name").toString());
				bean.setNid(map.get("nid").toString());
				bean.setOid(map.get("oid").toString());
				bean.setType(map.get("type").toString());
				// Boolean(String) yields true only for "true" in any letter case. "TRUE" counts as
				// selected, while "yes" or "1" do not.
				bean.setSelect(new Boolean(map.get("select").toString()));
				
				// Rows of any other type may stay unselected without blocking the import.
				if(("adhoc".equals(bean.getType()) || "report".equals(bean.getType())) && !bean.isSelect()){
					flag = false;
				}
				list.add(bean);
			}
			
			// The check runs after the loop, so the error is raised only once the whole batch has
			// been read, and always before the operation is called.
			if(!flag){
				ExceptionUtil.throwCommonException("RPW0213");
			}
			
			OperationContext context = new OperationContext();
			context.setAttribute("CMD", "CMD_IMPORT");
			context.setAttribute("PARAM_IN", list);
			// Taken from the current HTTP session; it is null when no check result was stored
			// there.
			context.setAttribute("SESSION_DATA", request.getSession().getAttribute("_REPORT_CHECK_RESULT_KEY"));
			
			
			OPCaller.call("ReportImportOperation", context);
			
			return updateReturnBean;
		} catch (AppException appEx) {
			// An AppException is rethrown as is, while other exceptions are wrapped with the
			// system module and the default result code.
			throw appEx;
		} catch (Exception ex) {
			throw new AppException(Module.SYSTEM_MODULE,
					Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
		}
	}

}
