/*
 * Applies one add, modify or delete command to a time-task job record. execute reads the job
 * entity and the command string from the context, then calls the TimedTaskService instance; a
 * missing or unknown command does nothing.
 */
package com.melvavio.topreport.reportmng.scheduler.operation;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.topreport.entity.TRpTimeTaskJob;
import com.melvavio.topreport.reportmng.scheduler.service.TimedTaskService;

import java.util.List;

public class TimeTaskOperation extends BaseOperation {

	public static String ID = "TimeTaskOperation";

	public static String IN_TRpTimeTaskJob = "TRpTimeTaskJob";
	
	public static final String CMD = "cmd";

	public static final String ADD = "add";

	public static final String MOD = "mod";

	public static final String DEL = "del";

	public void afterProc(OperationContext ctx) throws CommonException {

	}

	public void beforeProc(OperationContext ctx) throws CommonException {

	}

	public void execute(OperationContext ctx) throws CommonException {

		TRpTimeTaskJob timeTaskJob = (TRpTimeTaskJob) ctx
				.getAttribute(IN_TRpTimeTaskJob);

		String cmd = (String) ctx.getAttribute(CMD);

		if (ADD.equals(cmd)) {
			List<TRpTimeTaskJob> jobList = TimedTaskService.getInstance()
					.getTimeTaskJobByJobNo(timeTaskJob.getJobNo());
			// Adding is refused when any row already has this job number; the message is left in
			// the context under errorFlag rather than thrown, so the caller must check for it.
			if (jobList.size() > 0) {
				ctx.setAttribute("errorFlag", "任务已存在");
			}else{
				TimedTaskService.getInstance().insert(timeTaskJob);	
			}
			
		} else if (MOD.equals(cmd)) {
			TimedTaskService.getInstance().update(timeTaskJob);
		} else if (DEL.equals(cmd)) {
			// Deleting removes the job by id and then every report linked to that id; the report
			// cleanup prints and swallows its own query errors.
			TimedTaskService.getInstance().delTimeTaskJob(timeTaskJob.getId());
			TimedTaskService.getInstance().delTimeTaskReport(timeTaskJob.getId());
		}
	}

}
