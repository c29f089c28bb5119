/*
 * Streams a generated report file to the teller who requested it. The task comes from the taskID
 * parameter and the file record from the task's fileId. The download name is the report name, then
 * the current date from formatOnlyDate, then an extension. The download count is incremented and
 * saved before sending, so it rises even if the transfer fails. A missing task, missing file
 * record or different teller gets an empty response.
 */
package com.melvavio.topreport.common.action;

import com.melvavio.common.Code;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.util.WebDownloadFile;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.utils.DateFormatUtils;
import com.melvavio.topreport.entity.TRpSynDownFileInf;
import com.melvavio.topreport.entity.TRpSynDownReport;
import com.melvavio.topreport.reportmng.download.service.SynDownReportService;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @description 同步下载报表
 */
public class SynDownFileAction extends BaseAction {
	@SuppressWarnings("deprecation")
	private static Log log = LogFactory.getLog(SynDownFileAction.class);
	private static int DEFULAT_SIZE = 1024 * 10;

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		init(request);
		
		String taskID = request.getParameter("taskID");
		SynDownReportService service = SynDownReportService.getInstance();
		TRpSynDownReport report = service.getTaskById(taskID);
		// The file record is fetched only when the task exists, so getFileId is never called on
		// null.
		TRpSynDownFileInf fileinfo = report == null ? null : service.getFile(report.getFileId());
		
		// only the teller who asked for the report gets its file
		if (report == null || fileinfo == null
				|| !GlobalInfo.getCurrentInstance().getTlrno().equals(report.getUserId()))
			return null;
		
		String fileName = "";
		// For report name "Sales", suffix "JPEG" gives "Sales" + date + ".zip", while suffix "pdf"
		// gives "Sales" + date + ".pdf".
		if ("JPEG".equals(report.getReportSuffix())) {// 如果文件格式是组文件
													// 处理文件名称
			fileName = report.getReportName() + DateFormatUtils.formatOnlyDate()
					+ ".zip";
		} else {// 如果是报表文件
			fileName = report.getReportName() + DateFormatUtils.formatOnlyDate()
					+ "." + report.getReportSuffix();
		}
		// 更新下载次数
		report.setDownCount(report.getDownCount() + 1);
		service.updateTask(report);
		// 执行下载操作
		try {
			// reportUrl is used as a path on the server's local filesystem.
			File file = new File(fileinfo.getReportUrl());
			WebDownloadFile.downloadFile(response, file, fileName);//下载操作
		} catch (Exception e) {
			log.error(e);
			Code.encode("下载失败!");
			// On failure the reply is a script that shows an alert in the browser instead of the
			// file.
			response.getWriter().write(
					"<script>alert('download failed!');</script>");
		}
		return null;
	}
}
