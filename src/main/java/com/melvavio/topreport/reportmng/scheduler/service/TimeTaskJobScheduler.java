/*
 * Implements ITimeTaskJobScheduler by pairing job rows from ITimeTaskJobDAO with the
 * TimeTaskScheduler instance. Start and stop load the row by job number, act on the scheduler,
 * then write the row back. Both DAOs are injected through the setters and must be set before any
 * other method is called. Run logs go to the cron log DAO, while stopScheduler shuts down the
 * separate HTscheduler instance.
 */
package com.melvavio.topreport.reportmng.scheduler.service;

import com.melvavio.ebank.entity.dao.mng.ITblCronTaskJobLogDAO;
import com.melvavio.ebank.entity.data.mng.HTscheduler;
import com.melvavio.ebank.entity.data.mng.TblCronTaskJobLog;
import com.melvavio.topreport.entity.TRpTimeTaskJob;
import com.melvavio.topreport.reportmng.scheduler.dao.ITimeTaskJobDAO;
import com.melvavio.topreport.reportmng.scheduler.mng.TimeTaskScheduler;

import java.util.List;

import org.apache.log4j.Logger;

public class TimeTaskJobScheduler implements ITimeTaskJobScheduler {

	private static Logger logger = Logger.getLogger(TimeTaskJobScheduler.class);
	private ITimeTaskJobDAO timeTaskJobDAO;
	private ITblCronTaskJobLogDAO tblCronTaskJobLogDAO;

	
	public ITimeTaskJobDAO getTimeTaskJobDAO() {
		return timeTaskJobDAO;
	}

	public void setTimeTaskJobDAO(ITimeTaskJobDAO timeTaskJobDAO) {
		this.timeTaskJobDAO = timeTaskJobDAO;
	}
	
	public ITblCronTaskJobLogDAO getTblCronTaskJobLogDAO() {
		return tblCronTaskJobLogDAO;
	}
	
	public void setTblCronTaskJobLogDAO(
			ITblCronTaskJobLogDAO tblCronTaskJobLogDAO) {
		this.tblCronTaskJobLogDAO = tblCronTaskJobLogDAO;
	}
	public void startAllJob() throws Exception {
		List<TRpTimeTaskJob> jobList = timeTaskJobDAO.findAll();
		for (TRpTimeTaskJob job : jobList) {
			// A failure to start one job is logged and the loop moves on, so one failing job does
			// not block the rest.
			try {
				startJob(job.getJobNo());
			} catch (Exception e) {
				logger.error("启动任务[" + job.getJobNo() + "]失败",e);
			}
		}
	}
	public void stopAllJob() throws Exception {
		List<TRpTimeTaskJob> jobList = timeTaskJobDAO.findAll();
		for (TRpTimeTaskJob job : jobList) {
			// Unlike startAllJob, there is no per-job catch here, so the first failure ends the
			// loop and is thrown to the caller.
			stopJob(job.getJobNo());
		}
	}
	
	public void stopScheduler() throws Exception {
		HTscheduler scheduler = HTscheduler.getInstance();
		scheduler.shutdown();
	}
	
	
	public void startJob(int jobno) throws Exception {
		TimeTaskScheduler scheduler = TimeTaskScheduler.getInstance();
		TRpTimeTaskJob job = timeTaskJobDAO.getJobForUpdate(jobno);
		try {
			// An already running job is only logged; the return still passes through finally, so
			// the row is written back in every case.
			if (scheduler.isJobRunning(jobno)) {
				 logger.info("任务["+job.getDesc0()+"]已存在");
				return;
			}
			scheduler.startJob(job);
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs after a successful start, after the early return and after a rethrown failure
			// alike.
			timeTaskJobDAO.update(job);
		}
	}
	public void updateJob(TRpTimeTaskJob job) {
		timeTaskJobDAO.update(job);
	}
	public void stopJob(int jobno) throws Exception {
		TimeTaskScheduler scheduler = TimeTaskScheduler.getInstance();
		TRpTimeTaskJob job = timeTaskJobDAO.getJobForUpdate(jobno);
		scheduler.stopJob(job.getJobNo());

		// The lock owner is cleared only after the scheduler stop returns; if that stop throws,
		// the row keeps its old owner and is not saved.
		job.setLockOwn("");
		timeTaskJobDAO.update(job);
	}


	public void writeLog(TblCronTaskJobLog log) throws Exception {
		tblCronTaskJobLogDAO.save(log);
	}
	
	
	public Boolean isRunning(int jobNo){
		try{
			TimeTaskScheduler scheduler = TimeTaskScheduler.getInstance();
			return scheduler.isJobRunning(jobNo);
		}catch(Exception e){
			return false;
		}
	}

	
}
