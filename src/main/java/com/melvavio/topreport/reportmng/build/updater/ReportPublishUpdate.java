/*
 * Publishes one report. The first record under reportMng supplies the report id and the publish
 * settings: effect status, begin date, end date and report type. These are copied as strings into
 * a TRpPublish, and both values go to Publish.PublishOperation as REPORT_ID and REPORT_PUBLISH.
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
import com.melvavio.topreport.entity.TRpPublish;
import com.melvavio.topreport.entity.TRpReport;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportPublishUpdate extends BaseUpdate {
	
	@Override
	public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean,
			HttpServletRequest request, HttpServletResponse response)
			throws AppException {

		try {
			UpdateReturnBean updateReturnBean = new UpdateReturnBean();
			UpdateResultBean updateResultBean = multiUpdateResultBean
					.getUpdateResultBeanByID("reportMng");

			TRpReport report = new TRpReport();
			TRpPublish publish = new TRpPublish();
			// At most one record is read. With no record, the operation still runs with a freshly
			// built TRpReport's id and an empty TRpPublish.
			if (updateResultBean.hasNext()) {
				report = new TRpReport();
				Map<String, String> param = updateResultBean.next();
				report.setId(param.get("id"));
				
				// Values are passed on exactly as received; no parsing or checking happens here.
				publish.setEffectStatus(param.get("effectStatus"));
				publish.setBeginDate(param.get("beginDate"));
				publish.setEndDate(param.get("endDate"));
				publish.setReportType(param.get("reportType"));
				
			}
			
			OperationContext context = new OperationContext();
			context.setAttribute("REPORT_ID", report.getId());
			context.setAttribute("REPORT_PUBLISH", publish);
			
			
			OPCaller.call("Publish.PublishOperation", context);
			
			return updateReturnBean;
		} catch (AppException appEx) {
			// An AppException passes through, and anything else becomes an AppException with the
			// system module and the default result code.
			throw appEx;
		} catch (Exception ex) {
			throw new AppException(Module.SYSTEM_MODULE,
					Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
		}
	}
}
