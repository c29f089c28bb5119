/*
 * Maintains the reports attached to a timed task, driven by the REPORT_CMD value in the context.
 * "del" deletes each listed report by id, and "add" builds a report link per published report for
 * the task id found under "timeTaskId". "mod" copies only the report parameters onto the stored
 * record before saving it. A null or other command is ignored, and every step goes through the
 * TimeTaskReportService instance.
 */
package com.melvavio.topreport.reportmng.scheduler.operation;

import com.melvavio.common.log.HtLog;
import com.melvavio.common.log.HtLogFactory;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.topreport.entity.TRpPublish;
import com.melvavio.topreport.entity.TRpTimeTaskReport;
import com.melvavio.topreport.reportmng.publish.service.TimeTaskReportService;

import java.util.List;

public class TimeTaskReportOperation extends BaseOperation {
	private static final HtLog htlog = HtLogFactory.getLogger(TimeTaskReportOperation.class);

	public static final String REPORT_ID = "REPORT_ID";
	
	public static final String TIME_TASK_REPORT = "TIME_TASK_REPORT";

	public static final String TIME_TASK_REPORT_LIST = "TIME_TASK_REPORT_LIST";

	public static final String REPORT_PUBLISH_LIST = "REPORT_PUBLISH_LIST";
	
	public static final String REPORT_CMD = "REPORT_CMD";

	public void afterProc(OperationContext ctx) throws CommonException {

	}

	public void beforeProc(OperationContext ctx) throws CommonException {

	}

	public void execute(OperationContext ctx) throws CommonException {
		String cmd = (String) ctx.getAttribute(REPORT_CMD);

		// The null check keeps a missing command from throwing; each branch then expects its own
		// context list or object to be present.
		if (cmd != null && cmd.equals("del")) {
			//删除
			List<TRpTimeTaskReport> timeTaskReportList = (List<TRpTimeTaskReport>) ctx.getAttribute(TIME_TASK_REPORT_LIST);
			for (TRpTimeTaskReport report : timeTaskReportList) {
				TimeTaskReportService.getInstance().deleteTimeTaskReportById(report.getId());
			}
			
		} else if (cmd != null && cmd.equals("add")) {
			//新增
			List<TRpPublish> publishList = (List<TRpPublish>) ctx.getAttribute(REPORT_PUBLISH_LIST);
			String timeTaskId = (String) ctx.getAttribute("timeTaskId");
			TRpTimeTaskReport timeTaskReport = null;
			for (TRpPublish publish : publishList) {
				// A link is created only when isExistReport returns true for this task id, report
				// id and version; otherwise the publish entry is skipped.
				if (TimeTaskReportService.getInstance().isExistReport(timeTaskId, publish.getReportId(),
						publish.getVersion())) {
					// Each link copies report id, type, name and version from the publish record;
					// the variable is shared across iterations, but a new object is built for
					// every match.
					timeTaskReport = new TRpTimeTaskReport();
					timeTaskReport.setTimeTaskId(timeTaskId);
					timeTaskReport.setReportId(publish.getReportId());
					timeTaskReport.setReportType(publish.getReportType());
					timeTaskReport.setReportName(publish.getName());
					timeTaskReport.setReportVersion(publish.getVersion());
					TimeTaskReportService.getInstance().createTimeTaskReport(timeTaskReport);
				}
			}
			
		} else if (cmd != null && cmd.equals("mod")) {
			TRpTimeTaskReport timeTaskReport = (TRpTimeTaskReport) ctx.getAttribute(TIME_TASK_REPORT);
			// The stored record is reloaded so that only the parameters change; every other field
			// of the submitted object is ignored.
			TRpTimeTaskReport oldTimeTaskReport = TimeTaskReportService.getInstance().getTimeTaskReportById(timeTaskReport.getId());
			oldTimeTaskReport.setReportParamters(timeTaskReport.getReportParamters());
			TimeTaskReportService.getInstance().updateTimeTaskReport(oldTimeTaskReport);
		}
	}

}
