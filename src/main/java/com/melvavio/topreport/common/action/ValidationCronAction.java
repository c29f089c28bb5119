/*
 * Struts action that reports whether the cronExpression request parameter is a valid Quartz cron
 * expression, writing the bare text true or false as a JSON response body.
 */
package com.melvavio.topreport.common.action;

import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.common.ReportConfigUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.quartz.CronExpression;

public class ValidationCronAction extends BaseAction{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		init(request);
		response.setContentType("application/json;charset=UTF-8");
		response.setCharacterEncoding(ReportConfigUtils.ENCODE);
		// The request encoding is set before getParameter is called, because the servlet container
		// applies it only to parameters read after it is set.
		request.setCharacterEncoding(ReportConfigUtils.ENCODE);
		String cronExpression = request.getParameter("cronExpression");
		boolean result = CronExpression.isValidExpression(cronExpression);
		response.getWriter().write(String.valueOf(result));
		// Returning null tells Struts the response has already been written, so no forward is
		// followed.
		return null;
	}
	
	
	
}
