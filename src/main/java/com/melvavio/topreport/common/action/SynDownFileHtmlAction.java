/*
 * Writes the HTML fragment from SynDownReportService.getHtml straight to the response output
 * stream as UTF-8 bytes, then returns null so no Struts forward follows. Unlike the other actions
 * here it does not call init(request). Any exception is caught, and the response keeps whatever
 * was written before it.
 */
package com.melvavio.topreport.common.action;

import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.reportmng.download.service.SynDownReportService;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @description 点击同步下载报表的节点查看本状态字信息
 */
public class SynDownFileHtmlAction extends BaseAction {
	@SuppressWarnings("deprecation")
	private static Log log = LogFactory.getLog(SynDownFileHtmlAction.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// This only sets the charset in the header; the bytes themselves are encoded explicitly
		// below.
		response.setCharacterEncoding(ReportConfigUtils.ENCODE);

		String html = "";
		try {

			OutputStream out = response.getOutputStream();
			SynDownReportService service = SynDownReportService.getInstance();
			// Encoding to UTF-8 and decoding back leaves ordinary text unchanged, so html normally
			// equals getHtml(); a null from getHtml throws before anything is written.
			html = new String(service.getHtml().getBytes("utf-8"), "utf-8");

			out.write(html.getBytes("UTF-8"));

			// Closing the output stream commits the response.
			out.close();
		} catch (Exception e) {
			e.getStackTrace();
		}
		return null;
	}
}
