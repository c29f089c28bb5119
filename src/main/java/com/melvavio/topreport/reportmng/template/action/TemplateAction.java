/*
 * Creates an empty report template record from the "name" parameter and answers with JSON. It
 * checks that both name and filePath are present, then stores a zero-length content blob, the
 * current teller's name and a formatted timestamp. The record is inserted through
 * TemplateOperation as a one-element insert list, and the reply reports success with the entity's
 * id, or {"success":false} on any failure.
 */
package com.melvavio.topreport.reportmng.template.action;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.utils.DateFormatUtils;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.entity.TRpTemplate;
import com.melvavio.topreport.reportmng.template.operation.TemplateOperation;

import java.sql.Blob;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Hibernate;

/**
 * 报表模板操作
 *
 */
public class TemplateAction extends BaseAction {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		response.setContentType("application/json;charset=UTF-8");
		response.setCharacterEncoding(ReportConfigUtils.ENCODE);
		// Request encoding must be set before the first getParameter call, or the container may
		// already have decoded the parameters.
		request.setCharacterEncoding(ReportConfigUtils.ENCODE);
		String name = request.getParameter("name");
		String filePath = request.getParameter("filePath");
		// filePath is only checked for presence here; it is not stored on the template.
		if(StringUtils.isBlank(name)||StringUtils.isBlank(filePath)){
			response.getWriter().write("{\"success\":false}");
			return null;
		}
		try {
			TRpTemplate po = new TRpTemplate();
			// A zero-length blob stands in for content until a file is uploaded.
			Blob blob = Hibernate.createBlob(new byte[0]);
			po.setContent(blob);
			po.setName(name);
			GlobalInfo globalInfo = GlobalInfo.getCurrentInstance();
			// The creator field holds the teller's display name, looked up by teller number, not
			// the number itself.
			po.setCreatedBy(ROOTDAOUtils.getTlrInfoDAO().query(
					globalInfo.getTlrno()).getTlrName());
			po.setCreatedTime(DateFormatUtils.formatDefault());
			OperationContext context = new OperationContext();
			context.setAttribute(TemplateOperation.INSERT_LIST, Collections.singletonList(po));
			OPCaller.call(TemplateOperation.ID, context);
			// The id is read after the operation call, so the reply carries whatever id the entity
			// holds once the insert has run.
			response.getWriter().write(
					"{\"success\":true,\"msg\":\"" + po.getId() + "\"}");
		} catch (Exception e) {
			// Any exception, including a failed teller lookup, is reported only as success false.
			response.getWriter().write("{\"success\":false}");
		}
		return null;
	}

}
