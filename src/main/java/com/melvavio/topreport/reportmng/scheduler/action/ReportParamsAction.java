/*
 * Replaces the stored parameter string of one timed task report. It loads the record by
 * "timeTaskReportId", decodes "paramsString" with DecodeUtil, sets the string on the record and
 * writes it back through TimeTaskReportService.
 */
package com.melvavio.topreport.reportmng.scheduler.action;

import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.common.DecodeUtil;
import com.melvavio.topreport.entity.TRpTimeTaskReport;
import com.melvavio.topreport.reportmng.publish.service.TimeTaskReportService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @description   更新作业的参数
 */
public class ReportParamsAction extends BaseAction {

	public ActionForward execute(ActionMapping mapping, ActionForm form, 	
								 HttpServletRequest request, 
		                         HttpServletResponse response) throws Exception 
	{
		String timeTaskReportId = request.getParameter("timeTaskReportId");
		String paramsString = DecodeUtil.decodeString(request.getParameter("paramsString"));
		// The id must match an existing record, because the loaded object is changed in place
		// without a null check; loading first keeps the record's other fields intact on update.
		TRpTimeTaskReport oldTimeTaskReport = TimeTaskReportService.getInstance().getTimeTaskReportById(timeTaskReportId);
		oldTimeTaskReport.setReportParamters(paramsString);
		TimeTaskReportService.getInstance().updateTimeTaskReport(oldTimeTaskReport);
		// An empty body and a null forward mean no page is rendered; the caller only sees an empty
		// response on success.
		response.getWriter().write("");
		return null;
	}
}
