/*
 * Renders a stored report to HTML and streams it into the response, following the same decode,
 * render, copy and delete steps as the PDF action. It uses online image mode, and records a base
 * URL of this server in the shared static JasperUtils.CONTEXT_PATH the first time it runs. When
 * limit is "2", it adds a row cap to the parameters before rendering.
 */
package com.melvavio.topreport.reportmng.build.action;

import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.print.PrinterEnum;
import com.melvavio.topreport.common.DecodeUtil;
import com.melvavio.topreport.common.ReportConfigUtils;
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

import net.sf.jasperreports.engine.JRParameter;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReportViewAction extends BaseAction
{
	private static final Log log = LogFactory.getLog(ReportViewAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		
		    request.setCharacterEncoding("UTF-8");
			response.setContentType("text/html;charset=UTF-8");
			
			String reportId = request.getParameter("id");
			String originParams = request.getParameter("params");
			String limit = request.getParameter("limit");
			
			// The "params" value is decoded before JSONObject parses it, so the map holds the
			// decoded values.
			String params = DecodeUtil.decodeString(originParams);
			Map<String, Object> paramsMap = JSONObject.fromObject(params);
			
			ReportService reportService = ReportService.getInstance();
			
			TRpReport report = reportService.getReportById(reportId);
			
			//在这里设置访问路径，再次生成时直接引用
			if(JasperUtils.CONTEXT_PATH == null)
			{
				String addr = null;
				// A wildcard local address is replaced with the loopback address so the stored URL
				// points at a real host.
				if(request.getLocalAddr().equals("0.0.0.0"))
				{
					addr = "127.0.0.1";
				}
				else
				{
					addr = request.getLocalAddr();
				}
				JasperUtils.CONTEXT_PATH = "http://"+addr+":"+request.getLocalPort()+request.getContextPath();
			}
			// The size cap from report.view.max.size is applied only when limit is "2"; any other
			// value, or none, builds the report without setting it.
			if("2".equals(limit))
			{
				// REPORT_MAX_COUNT is the JasperReports parameter that limits how many data source
				// records are processed.
				paramsMap.put(JRParameter.REPORT_MAX_COUNT, ReportConfigUtils.getConfiguration().getInt("report.view.max.size"));
			}
			// HTML output with online image mode; the generated file is removed after it is
			// streamed.
			File file = reportService.createReportFile(report, paramsMap, PrinterEnum.HTML, JasperUtils.IMAGE_MODE_ONLINE);
			//关闭资源
			InputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(file));
				IOUtils.copy(in, response.getOutputStream());
			} catch (Exception e) {
				// Copy errors are printed and not rethrown, so the action still returns null.
				e.printStackTrace();
			} finally {
				// The temporary file is deleted whether or not streaming succeeded.
				file.delete();
				if (in != null) {
					in.close();
				}
			}
			return null;
	}
	
}
