/*
 * Reports whether a scheduler job is running by looking up the "timeTaskJobScheduler" bean and
 * calling isRunning with the request's "jobNo". It writes "true" or "false" as the response body
 * and returns no forward.
 */
package com.melvavio.topreport.reportmng.scheduler.action;

import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.reportmng.scheduler.service.ITimeTaskJobScheduler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TaskIsRunningAction extends BaseAction {
	

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ITimeTaskJobScheduler scheduler = (ITimeTaskJobScheduler) ApplicationContextUtils.getBean("timeTaskJobScheduler");
		String jobNo = request.getParameter("jobNo");
		// jobNo must be a decimal integer string; Integer.valueOf throws NumberFormatException on
		// a missing or non-numeric value, and that exception leaves execute.
		Boolean result = scheduler.isRunning(Integer.valueOf(jobNo));
		response.getWriter().write(result.toString());
		
		return null;
	}

}
