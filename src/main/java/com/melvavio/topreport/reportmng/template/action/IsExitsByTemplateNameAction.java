/*
 * Answers an AJAX check of whether a template name is already taken. It looks templates up by the
 * "templateName" parameter and writes a message only when at least one is found. An empty body
 * therefore means the name is free.
 */
package com.melvavio.topreport.reportmng.template.action;

import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.entity.TRpTemplate;
import com.melvavio.topreport.reportmng.template.service.TemplateService;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 判断模板名称是否存在
 * 
 */
public class IsExitsByTemplateNameAction extends BaseAction {

	// 1判断模板名称是否存在
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String templateName = request.getParameter("templateName");
		try {
			TemplateService templateService = TemplateService.getInstance();
			List<TRpTemplate> list = templateService
					.getTemplateByName(templateName);
			// A null or empty result writes nothing, which the caller reads as "name available".
			if (list != null && list.size() > 0) {
				// The name is HTML-escaped before being echoed back into the response.
				response.getWriter().write(
						StringEscapeUtils.escapeHtml(templateName) + "模板名称已存在");
			}
		} catch (Exception e) {
			// Any lookup failure yields a fixed failure text instead of an exception, so the
			// caller gets a body either way.
			response.getWriter().write("操作失败");
		}
		// No forward is returned; the written text is the whole response.
		return null;
	}
}
