/*
 * Starts an export of an ad-hoc report by placing request values into an OperationContext and
 * calling the "SynDownReportOperation" operation. If the operation sets isExits to true, the
 * TRpSynDownFileInf and TRpSynDownReport entities it put in the context are wrapped in a Task and
 * handed to FileThreadPoolUtil. The response body is only the msgflag text the operation set, with
 * no file content.
 */
package com.melvavio.topreport.adhoc.action;

import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.print.PrinterEnum;
import com.melvavio.topreport.common.DecodeUtil;
import com.melvavio.topreport.common.FileThreadPoolUtil;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.Task;
import com.melvavio.topreport.common.TopreportConstants;
import com.melvavio.topreport.entity.TRpSynDownFileInf;
import com.melvavio.topreport.entity.TRpSynDownReport;
import com.melvavio.topreport.reportmng.download.service.SynDownReportService;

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
 * 导出即席报表文件（默认JPEG）。其调用操作类SynDownReportOperation
 */
public class ExportAdhocAction extends BaseAction {
	private final static Log log = LogFactory.getLog(ExportAdhocAction.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		response.setCharacterEncoding(ReportConfigUtils.ENCODE);
		SynDownReportService.getInstance();
		OutputStream out = response.getOutputStream();
		String adhocId = null;
		String exportType = null;
		String params = null;
		String msgflag = "";
		// Request parameters are read only after super.init has run.
		super.init(request);
		adhocId = request.getParameter("id");// get anchor param
		exportType = request.getParameter("exportType");
		if (StringUtils.isBlank(exportType)) {
			// With no exportType given, the export defaults to the JPEG printer type.
			exportType = PrinterEnum.JPEG.name();
		}

		String originParams = request.getParameter("params");
		// 解码报表参数
		params = DecodeUtil.decodeString(originParams);

		OperationContext context = new OperationContext();
		// These attribute names are the contract with SynDownReportOperation; renaming any of them
		// changes what the operation reads.
		context.setAttribute("REPORT_ID", adhocId);
		context.setAttribute("EXPORT_TYPE", exportType);
		context.setAttribute("PARAMS", params);
		context.setAttribute("SERVER_NAME", FileThreadPoolUtil.getServerName());
		context.setAttribute("REPORT_TYPE", TopreportConstants.REPORT_TYPE_1);

		// 调用目的操作类的主方法接口
		OPCaller.call("SynDownReportOperation", context);

		// msgflag and isExits are outputs the operation must write back into the same context.
		msgflag = (String) context.getAttribute("msgflag");
		// Unboxing a missing isExits attribute throws NullPointerException, so the operation must
		// always set it.
		boolean isExits = (Boolean) context.getAttribute("isExits");
		if (isExits) {
			TRpSynDownReport reportEntity = (TRpSynDownReport) context
					.getAttribute("TRpSynDownReportObj");
			TRpSynDownFileInf fileEntity = (TRpSynDownFileInf) context
					.getAttribute("TRpSynDownFileInfObj");

			// The Task is submitted only when isExits is true, and it uses the entities the
			// operation left in the context.
			FileThreadPoolUtil.execute(new Task(fileEntity, reportEntity));
		}
		// The body is the raw flag text; a null msgflag from the operation would throw here.
		out.write(msgflag.getBytes());
		out.flush();
		out.close();
		return null;
	}

}
