/*
 * Handles a delete request from the reportMng update bean and routes it by the reportType
 * parameter. "1" sends the record's id to topreport.AdhocOperation with cmd 1. "0" sends a
 * TRpReport carrying the id to Report.ReportOperation under DEL_LIST. Any other value, including a
 * missing one, calls no operation and still returns an empty result bean.
 */
package com.melvavio.topreport.reportmng.build.updater;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class ReportDeleteUpdate extends BaseUpdate {
	@SuppressWarnings("unchecked")
	@Override
	public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean,
			HttpServletRequest request, HttpServletResponse response)
			throws AppException {

		try {
			UpdateReturnBean updateReturnBean = new UpdateReturnBean();
			UpdateResultBean updateResultBean = multiUpdateResultBean
					.getUpdateResultBeanByID("reportMng");
			
			String reportType = updateResultBean.getParameter("reportType");
			
			// 1: 即席报表, 0: 普通报表
			if( StringUtils.equals( reportType, "1") ){
				List<String> adhocList = new ArrayList<String>();
				// Only the next record is read, so at most one id goes into the list.
				if (updateResultBean.hasNext()) {
					String id = (String) updateResultBean.next().get("id");
					adhocList.add(id);
				}
				
				OperationContext context = new OperationContext();
				context.setAttribute("cmd", 1);
				context.setAttribute("ids", adhocList);
				
				OPCaller.call("topreport.AdhocOperation", context);
			
			}else if ( StringUtils.equals( reportType, "0") ){
				List delList = new ArrayList();
				TRpReport report = new TRpReport();
				if (updateResultBean.hasNext()) {
					Map<String, String> param = updateResultBean.next();
					report = new TRpReport();
					// Only the id is set on the entity placed in DEL_LIST.
					report.setId(param.get("id"));
					delList.add(report);
				}
				
				OperationContext context = new OperationContext();
				context.setAttribute("DEL_LIST", delList);
				
				OPCaller.call("Report.ReportOperation", context);
				
			}
			
			return updateReturnBean;
		} catch (AppException appEx) {
			throw appEx;
		} catch (Exception ex) {
			throw new AppException(Module.SYSTEM_MODULE,
					Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
		}
	}
}
