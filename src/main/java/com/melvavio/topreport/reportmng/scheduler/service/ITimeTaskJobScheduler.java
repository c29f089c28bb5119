/*
 * Contract for controlling scheduled jobs by job number: start, stop and query single jobs or all
 * jobs, persist a job, write a run log entry and shut the scheduler down.
 */
package com.melvavio.topreport.reportmng.scheduler.service;

import com.melvavio.ebank.entity.data.mng.TblCronTaskJobLog;
import com.melvavio.topreport.entity.TRpTimeTaskJob;

public interface ITimeTaskJobScheduler {
	public void startJob(int jobno) throws Exception;
	public void stopJob(int jobno) throws Exception;
	public void startAllJob() throws Exception;
	public void stopAllJob() throws Exception;
	
	public void updateJob(TRpTimeTaskJob timeTaskJob);

	public void writeLog(TblCronTaskJobLog job) throws Exception;
	
	public Boolean isRunning(int jobno);
	
	public void stopScheduler() throws Exception;
	
}
