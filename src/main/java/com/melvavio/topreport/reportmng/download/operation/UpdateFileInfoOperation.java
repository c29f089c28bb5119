/*
 * Records the result of generating one download file. The file record comes from the context key
 * FILE_INFO and the outcome from CMD. On success the file is marked finished with an end time, and
 * every task linked to its fileId is set to status "2". On any other command the file record is
 * deleted and the linked tasks are set to status "3". In both cases each task gets an end time.
 */
package com.melvavio.topreport.reportmng.download.operation;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.topreport.adhoc.utils.DateFormatUtils;
import com.melvavio.topreport.entity.TRpSynDownFileInf;
import com.melvavio.topreport.entity.TRpSynDownReport;
import com.melvavio.topreport.reportmng.download.service.SynDownReportService;

import java.util.List;

public class UpdateFileInfoOperation extends BaseOperation {

	public static final String ID = "UpdateFileInfoOperation";

	public static final String FILE_INFO = "fileInfo";

	public static final String CMD = "CMD";

	@Override
	public void beforeProc(OperationContext context) throws CommonException {


	}

	@Override
	public void execute(OperationContext context) throws CommonException {

		TRpSynDownFileInf fileInfo = (TRpSynDownFileInf) context
				.getAttribute(FILE_INFO);

		String cmd = (String) context.getAttribute(CMD);


		SynDownReportService service = SynDownReportService.getInstance();

		// Tasks are looked up before the branch because both outcomes update the same task list.
		List<TRpSynDownReport> tasks = service.getTaskByFileId(fileInfo
				.getFileId());

		// Only the exact string "sucess" counts as success; any other value, including null, takes
		// the failure branch.
		if ("sucess".equals(cmd)) {
			// "1" is the finished flag that TimeOutFileOperation later uses to select files for
			// expiry.
			fileInfo.setIsFinish("1");

			fileInfo.setEndTime(DateFormatUtils.formatDefault());

			service.updateFileInfo(fileInfo);

			if (tasks != null) {
				for (TRpSynDownReport task : tasks) {
					task.setStatus("2");
					task.setEndTime(DateFormatUtils.formatDefault());

					service.updateTask(task);
				}
			}

		} else {

			// On failure the file record is removed, but its tasks remain with status "3".
			service.deleteFileInfo(fileInfo);
			if (tasks != null) {
				for (TRpSynDownReport task : tasks) {
					task.setStatus("3");
					task.setEndTime(DateFormatUtils.formatDefault());

					service.updateTask(task);
				}
			}

		}

	}

	@Override
	public void afterProc(OperationContext context) throws CommonException {


	}

}
