/*
 * Answers a name check with {"name": ...}, the result of AdhocService.formatName for the given
 * name and catalog. This is the same call the save action makes, so the client sees the name a
 * save would store.
 */
package com.melvavio.topreport.adhoc.action;

import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.service.AdhocService;
import com.melvavio.topreport.common.ReportConfigUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ValidateAdhocAction extends BaseAction {

	@SuppressWarnings("unchecked")
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		response.setContentType("application/json;charset=UTF-8");
        response.setCharacterEncoding(ReportConfigUtils.ENCODE);
        request.setCharacterEncoding(ReportConfigUtils.ENCODE);
		
		// Neither value is checked for blank, so nulls are passed straight to formatName.
		String name = request.getParameter("name");
		String catalogId = request.getParameter("catalogId");
		
		response.getWriter().write(new StringBuilder("{\"name\":\"").
				append(AdhocService.getInstance().formatName(name, catalogId)).
				append("\"}").toString());
		
		return null;
	}
}
