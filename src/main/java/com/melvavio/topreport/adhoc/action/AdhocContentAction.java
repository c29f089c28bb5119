/*
 * Loads an adhoc report record by the "id" request parameter through the AdhocService bean. It
 * reads the record's CLOB content into a string and writes it to the response as XML.
 */
package com.melvavio.topreport.adhoc.action;

import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.exception.AdhocException;
import com.melvavio.topreport.adhoc.service.AdhocService;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.entity.TRpAdhoc;

import java.io.Reader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 获取报表XML报文
 * 
 */
public class AdhocContentAction extends BaseAction {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		init(request);
		String id = request.getParameter("id");
		AdhocService service = (AdhocService) ApplicationContextUtils
				.getBean("topreport.AdhocService");
		TRpAdhoc adhoc = service.load(id);
		Reader in = null;
		String result = null;
		// Any failure while reading the CLOB is wrapped in an AdhocException, and the reader is
		// still closed in finally.
		try {
			in = adhoc.getContent().getCharacterStream();
			result = IOUtils.toString(in);
		} catch (Exception e) {
			throw new AdhocException("read adhoc xml content from clob ERROR.",
					e);
		} finally {
			if (in != null)
				in.close();
		}

		response.setContentType("text/xml;charset=UTF-8");
		// Called after setContentType, so this charset replaces the UTF-8 named in the content
		// type.
		response.setCharacterEncoding(ReportConfigUtils.ENCODE);
		response.getWriter().write(result);
		// Returning null tells Struts the response is already written, so no forward takes place.
		return null;
	}
}
