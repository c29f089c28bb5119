/*
 * Serialises the current system parameters to JSON and writes them to the response.
 */
package com.melvavio.topreport.adhoc.action;

import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.ReportParamUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 获取系统参数
 * 
 */
public class AdhocExpressionAction extends BaseAction {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		init(request);
		// The parameter map is converted by json-lib, so each value appears as json-lib renders
		// it.
		String result = JSONObject.fromObject(
				ReportParamUtils.getCurrentSystemParameter()).toString();

		response.setContentType("application/json;charset=UTF-8");
		response.setCharacterEncoding(ReportConfigUtils.ENCODE);
		response.getWriter().write(result);
		// A null forward means Struts does nothing further with the response.
		return null;
	}
}
