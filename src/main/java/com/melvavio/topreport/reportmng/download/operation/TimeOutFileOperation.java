/*
 * Cleans up expired download files. It fetches every file record whose finish flag is "1" and
 * whose end time is at or before the CURRENTTIME context value. It deletes those records, marks
 * their tasks with status "4", and only after all of that removes the files from disk. The
 * database work is done for every record before any file is touched.
 */
package com.melvavio.topreport.reportmng.download.operation;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.topreport.entity.TRpSynDownFileInf;
import com.melvavio.topreport.reportmng.download.service.SynDownReportService;

import java.io.File;
import java.util.List;

public class TimeOutFileOperation extends BaseOperation {

	public static final String ID = "TimeOutFileOperation";

	public static final String CURRENTTIME = "CURRENTTIME";

	@Override
	public void beforeProc(OperationContext context) throws CommonException {


	}

	@Override
	public void execute(OperationContext context) throws CommonException {

		String currentTime = (String) context.getAttribute(CURRENTTIME);

		SynDownReportService service = SynDownReportService.getInstance();

		// A record qualifies only when it is finished ("1") and its endTime is not later than
		// currentTime.
		List<TRpSynDownFileInf> fileinfos = service
				.getFileInfoByStatusAndTime("1", currentTime);

		if (fileinfos == null || fileinfos.isEmpty()) {
			return;
		}

		for (TRpSynDownFileInf fileinfo : fileinfos) {


			service.deleteFileInfo(fileinfo);
			// Status "4" is the value shown as "file expired" in SynDownReportService.getHtml.
			service.updateTaskStatusByFileId("4", fileinfo.getFileId());

		}

		for (TRpSynDownFileInf fileinfo : fileinfos) {

			File file = new File(fileinfo.getReportUrl());

			// Missing files are skipped without error.
			if (file.exists()) {
				file.delete();
			}

		}

	}

	@Override
	public void afterProc(OperationContext context) throws CommonException {


	}

}
