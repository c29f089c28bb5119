/*
 * Registers a report download task. It reads report id, export type, parameters, server name and
 * report type from the context. Report type "0" takes the name and last-modified time from the
 * stored TRpReport, and "1" takes them from the ad hoc report loaded through the AdhocService
 * bean. These values produce a file id, and only when SynDownReportService says that id is expired
 * are a TRpSynDownReport task and a TRpSynDownFileInf record created and placed into the context.
 * Results go back through the "isExits" and "msgflag" attributes.
 */
package com.melvavio.topreport.reportmng.build.operation;

import com.melvavio.common.log.HtLog;
import com.melvavio.common.log.HtLogFactory;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.adhoc.service.AdhocService;
import com.melvavio.topreport.adhoc.utils.DataRequestKeyUtils;
import com.melvavio.topreport.adhoc.utils.DateFormatUtils;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.entity.TRpAdhoc;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.entity.TRpSynDownFileInf;
import com.melvavio.topreport.entity.TRpSynDownReport;
import com.melvavio.topreport.reportmng.download.service.SynDownReportService;

/**
 * 下载交易处理类
 * 
 */

public class SynDownReportOperation extends BaseOperation {

	private static final HtLog htlog = HtLogFactory.getLogger(SynDownReportOperation.class);
	public static final String REPORT_ID = "REPORT_ID";
	public static final String EXPORT_TYPE = "EXPORT_TYPE";
	public static final String PARAMS = "PARAMS";
	public static final String SERVER_NAME = "SERVER_NAME";

	//1是自由表，0是定制表
	public static final String REPORT_TYPE = "REPORT_TYPE";

	@Override
	public void beforeProc(OperationContext context) throws CommonException {

	}

	/**
	 * 方法描述 ：创建报表下载任务
	 * 
	 * @param context
	 * @throws CommonException
	 */
	@Override
	public void execute(OperationContext context) throws CommonException {
		SynDownReportService synDownReportService = SynDownReportService.getInstance();
		String reportId = (String) context.getAttribute(REPORT_ID);
		String exportType = (String) context.getAttribute(EXPORT_TYPE);
		String params = (String) context.getAttribute(PARAMS);
		String serverName = (String) context.getAttribute(SERVER_NAME);
		//必须是1自由表 0定制表
		String reportType = (String) context.getAttribute(REPORT_TYPE);

		String msgflag="";
		boolean isExits = false;
		try {
			String reportName = "";

			String currReportType = "";
			String lastModifiedTime = "";

			// Any other report type leaves name, last-modified time and currReportType empty, and
			// processing still goes on.
			if("0".equals(reportType)){
				TRpReport report = (TRpReport)ROOTDAOUtils.getROOTDAO().query(TRpReport.class, reportId);
				reportName = report.getName();
				if (report.getLastModifiedTime() != null) {
					lastModifiedTime = report.getLastModifiedTime();
				}
				currReportType = "0";	
			}
			else if("1".equals(reportType)){
				AdhocService adhocService = (AdhocService) ApplicationContextUtils.getBean("topreport.AdhocService");
				TRpAdhoc adhocEntity = adhocService.load(reportId);
				reportName = adhocEntity.getName();
				if (adhocEntity.getLastModifiedTime() != null) {
					lastModifiedTime = adhocEntity.getLastModifiedTime();
				}
				currReportType = "1";
			}

			// Last-modified time is one of the inputs, so a changed report can map to a different
			// file id than earlier downloads with the same parameters.
			String fileId = DataRequestKeyUtils.getFiledId(reportId, exportType, params, lastModifiedTime);

			// 文件记录是否过期
			boolean isExpired = synDownReportService.isExpired(fileId);
			if(isExpired) {
				TRpSynDownReport entity = new TRpSynDownReport();
				entity.setFileId(fileId);
				entity.setUserId(GlobalInfo.getCurrentInstance().getTlrno());
				entity.setReportId(reportId);
				entity.setReportName(reportName);
				entity.setReportParams(params);
				entity.setReportSuffix(exportType);
				entity.setReportType(currReportType);
				entity.setStatus("0");
				entity.setCreateBy(GlobalInfo.getCurrentInstance().getTlrno());
				entity.setCreateTime(DateFormatUtils.formatDefault());
				// A new task starts with status "0" and a download count of zero.
				entity.setDownCount(0);

				synDownReportService.createTask(entity);

				TRpSynDownFileInf fileInfo = new TRpSynDownFileInf();
				fileInfo.setFileId(fileId);
				fileInfo.setIsFinish("0");
				fileInfo.setServerName(serverName);
				// JPEG exports are served as a zip archive; other types use the export type as the
				// extension, for example file id "abc" with "PDF" gives report.down.url +
				// "abc.PDF". A null export type throws NullPointerException here, which the catch
				// below turns into msgflag "0".
				if (exportType.equals("JPEG")) {
					//压缩文件
					fileInfo.setReportUrl(ReportConfigUtils.getConfiguration().getString("report.down.url") + fileId
							+ ".zip");
				} else {
					fileInfo.setReportUrl(ReportConfigUtils.getConfiguration().getString("report.down.url") + fileId + "."
							+ exportType);
				}
				fileInfo.setCreateTime(DateFormatUtils.formatDefault());

				// isExits takes createReportFile's result and stays false when the file id was not
				// expired.
				isExits = synDownReportService.createReportFile(entity, fileInfo);
				//设置属性
				context.setAttribute("TRpSynDownReportObj", entity);
				context.setAttribute("TRpSynDownFileInfObj", fileInfo);
			}	

			// msgflag comes from getHtml whether or not a task was created.
			msgflag  = synDownReportService.getHtml();
		} catch (Exception e) {
			// Every exception, including lookups that return null, ends here: msgflag becomes "0"
			// and isExits keeps its value.
			msgflag  = "0";
		}
		context.setAttribute("isExits", isExits);
		context.setAttribute("msgflag", msgflag);
	}

	@Override
	public void afterProc(OperationContext context) throws CommonException {

	}
}
