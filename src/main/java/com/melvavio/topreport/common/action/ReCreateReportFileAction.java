/*
 * Handles a request to regenerate or delete the file of one download task. The task is loaded by
 * the taskID parameter and passed to ReSynDownReportOperation through an OperationContext,
 * together with the server name and the isDelete flag. The reply is JSON with "sucess" set to
 * "true" if the operation returned normally or "false" if it threw. The method returns null
 * because it writes the response itself.
 */
package com.melvavio.topreport.common.action;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.common.FileThreadPoolUtil;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.entity.TRpSynDownReport;
import com.melvavio.topreport.reportmng.download.service.SynDownReportService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReCreateReportFileAction extends BaseAction {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		init(request);
		String taskID = request.getParameter("taskID");
		String isDelete = request.getParameter("isDelete");
		// A null isDelete becomes "", so the operation always gets a non-null string; any other
		// value is passed on unchanged.
		if (StringUtils.isEmpty(isDelete))
			isDelete = "";
		SynDownReportService service = SynDownReportService.getInstance();
		TRpSynDownReport report = service.getTaskById(taskID);
		// only the teller who asked for the report makes or deletes its file again: another
		// teller's task is answered as a missing one
		if (report != null && !GlobalInfo.getCurrentInstance().getTlrno().equals(report.getUserId()))
			report = null;
		Map<String, String> resultMap = new HashMap<String, String>();
		// call service
		OperationContext context = new OperationContext();
		// The task can be null here, for an unknown id or another teller's task, and is put into
		// the context anyway; how the operation handles it decides the reply.
		context.setAttribute("ReporDown_INFO", report);
		context.setAttribute("SERVER_NAME", FileThreadPoolUtil.getServerName());
		context.setAttribute("isDelete", isDelete);
		try {
			// Any exception from the operation is caught and reported only as "false".
			OPCaller.call("ReSynDownReportOperation", context);
			resultMap.put("sucess", "true");
		} catch (Exception e) {
			resultMap.put("sucess", "false");
		}

		String result = JSONObject.fromObject(resultMap).toString();
		response.setContentType("application/json;charset=UTF-8");
		response.setCharacterEncoding(ReportConfigUtils.ENCODE);
		response.getWriter().write(result);
	
		return null;
	}
}
