/*
 * Streams a stored report as PDF. It reads the report id and an encoded JSON parameter string from
 * the request, decodes the string with DecodeUtil and turns it into a map with JSONObject.
 * ReportService then renders the report to a temporary PDF file with disk image mode. The file is
 * copied to the response and then deleted.
 */
package com.melvavio.topreport.reportmng.build.action;

import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.print.PrinterEnum;
import com.melvavio.topreport.common.DecodeUtil;
import com.melvavio.topreport.common.jasper.JasperUtils;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.reportmng.build.service.ReportService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReportPrintAction extends BaseAction
{
	private static final Log log = LogFactory.getLog(ReportPrintAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		
		    request.setCharacterEncoding("UTF-8");
			response.setContentType("application/pdf");
			
			String reportId = request.getParameter("id");
			String originParams = request.getParameter("params");
			// The raw "params" value is decoded first; only the decoded text is parsed as JSON
			// into the report parameter map.
			String params = DecodeUtil.decodeString(originParams);
			Map<String, Object> paramsMap = JSONObject.fromObject(params);
			
			ReportService reportService = ReportService.getInstance();
			TRpReport report = reportService.getReportById(reportId);
			
			File file = reportService.createReportFile(report, paramsMap, PrinterEnum.PDF, JasperUtils.IMAGE_MODE_DISK);
			
			//关闭资源
			InputStream in = null;
			try {
				
				in = new BufferedInputStream(new FileInputStream(file));
				// The PDF bytes go straight to the servlet output stream; the content type was
				// already set to application/pdf.
				IOUtils.copy(in, response.getOutputStream());

				} catch (Exception e) {
					// A copy failure is only printed, so the method still returns null normally.
					e.printStackTrace();
				} finally {
					// The temporary file is deleted whether or not the copy succeeded, before the
					// stream is closed.
					file.delete();
					if (in != null) {
						in.close();
					}
				}
			
			return null;
	}
}
