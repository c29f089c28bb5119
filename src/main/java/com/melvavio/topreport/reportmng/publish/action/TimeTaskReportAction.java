/*
 * Reports whether a job number is unused: publish records for the jobNo parameter are fetched
 * through PublishService, and the body is "false" when any exist and "true" when none do.
 */
package com.melvavio.topreport.reportmng.publish.action;

import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.reportmng.publish.service.PublishService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TimeTaskReportAction  extends BaseAction {
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		init(request);
		response.setContentType("application/json;charset=UTF-8");
		response.setCharacterEncoding(ReportConfigUtils.ENCODE);
		request.setCharacterEncoding(ReportConfigUtils.ENCODE);
		
		
		String jobNo = request.getParameter("jobNo");
		
		// A null list counts as no match, so the answer is "true".
		List list = PublishService.getInstance().getPublishList(jobNo);
		
		
		if (list != null&& list.size()>0){
	        response.getWriter().write("false");
		}else{
			   response.getWriter().write("true"); 
		}

        // The body is written directly, so no forward is returned.
        return null;
	}
	
	
}
