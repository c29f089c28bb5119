/*
 * Starts an asynchronous download of a custom report. It reads the report id, output format and
 * decoded query parameters from the request and passes them to SynDownReportOperation through an
 * OperationContext. When the operation sets isExits, it queues a Task built from the returned
 * report and file records on the shared file thread pool. The response body is only the
 * operation's message flag, written as UTF-8.
 */
package com.melvavio.topreport.reportmng.build.action;

import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.print.PrinterEnum;
import com.melvavio.topreport.common.DecodeUtil;
import com.melvavio.topreport.common.FileThreadPoolUtil;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.Task;
import com.melvavio.topreport.entity.TRpSynDownFileInf;
import com.melvavio.topreport.entity.TRpSynDownReport;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * 
 * 类说明：定制报表异步下载 <br/>
 */

public class CustomReportDownloadAction extends BaseAction {
	private static final Log log = LogFactory.getLog(CustomReportDownloadAction.class);
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		response.setCharacterEncoding(ReportConfigUtils.ENCODE);
		OutputStream out = response.getOutputStream();
		String msgflag = "";
			
			//获取页面传递过来的reportId，exportType，params
			init(request);
			String reportId = request.getParameter("id");       //报表ID
			String exportType = request.getParameter("exportType");  //输出格式
			//对下载格式进行判断，如果下载格式为空，则默认为PDF格式
			if (StringUtils.isBlank(exportType)) {
				exportType  = PrinterEnum.PDF.name();
			}
			
			String originParams = request.getParameter("params"); //查询条件参数
			String params = DecodeUtil.decodeString(originParams);
			
			OperationContext context = new OperationContext();
			
			context.setAttribute("REPORT_ID", reportId);
			context.setAttribute("EXPORT_TYPE", exportType);
			context.setAttribute("PARAMS", params);
			context.setAttribute("SERVER_NAME",FileThreadPoolUtil.getServerName());
			context.setAttribute("REPORT_TYPE", "0");  //报表类型： 0：定制报表； 1：即席报表
			
			OPCaller.call("SynDownReportOperation", context);
			msgflag = (String) context.getAttribute("msgflag");
			// The operation must put both msgflag and isExits into the context, because isExits is
			// unboxed to a primitive and msgflag is written below in every case.
			boolean isExits = (Boolean)context.getAttribute("isExits");
			if (isExits) {
				TRpSynDownReport reportEntity = (TRpSynDownReport)context.getAttribute("TRpSynDownReportObj");
				TRpSynDownFileInf fileEntity = (TRpSynDownFileInf)context.getAttribute("TRpSynDownFileInfObj");
				// The task runs on the pool after this request returns, so the client gets msgflag
				// at once instead of waiting for the task.
				FileThreadPoolUtil.execute(new Task(fileEntity,reportEntity));				
			} 
			out.write(msgflag.getBytes("utf-8"));
			out.flush();
			out.close();
		// Returning null means no Struts forward follows, because the response body has already
		// been written and closed.
		return null;
	}
}
