/*
 * Service for starting, stopping and listing scheduled jobs, looked up from the application
 * context by class name. The scheduler and DAO beans are fetched by bean name on every call rather
 * than held in fields. Start and stop first ask the scheduler whether the job is running and
 * return early if it is already in the wanted state. Otherwise they record a business log and an
 * info log, then delegate, wrapping any scheduler failure in CommonException.
 */
package com.melvavio.topreport.reportmng.scheduler.service;

import com.melvavio.common.log.HtLog;
import com.melvavio.common.log.HtLogFactory;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.entity.TRpTimeTaskJob;
import com.melvavio.topreport.reportmng.scheduler.bean.TimeTaskJobBean;
import com.melvavio.topreport.reportmng.scheduler.dao.ITimeTaskJobDAO;

import java.util.ArrayList;
import java.util.List;

public class TimeTaskJobSchedulerService {

	private static final HtLog Htlog = HtLogFactory
	.getLogger(TimeTaskJobSchedulerService.class);
	
	protected TimeTaskJobSchedulerService (){		
	};
	
	public ITimeTaskJobScheduler getTimeTaskJobScheduler(){
		return (ITimeTaskJobScheduler) ApplicationContextUtils
		.getBean("timeTaskJobScheduler");
	}
	
	public ITimeTaskJobDAO getTimeTaskJobDAO(){
		return (ITimeTaskJobDAO) ApplicationContextUtils
		.getBean("timeTaskJobDAO");
	}
	
	public static synchronized TimeTaskJobSchedulerService getInstance(){
		return (TimeTaskJobSchedulerService)ApplicationContextUtils.getBean(TimeTaskJobSchedulerService.class.getName());
	}

	/**
	 * Each stored job becomes a TimeTaskJobBean carrying its current running state; an empty table
	 * gives an empty list.
	 */
	public List getAllJobList(){
		List<TimeTaskJobBean> result = new ArrayList<TimeTaskJobBean>();
		List<TRpTimeTaskJob> jobList = this.getTimeTaskJobDAO().findAll();
		for(TRpTimeTaskJob job : jobList){
			TimeTaskJobBean jobBean = new TimeTaskJobBean(job);
			jobBean.setIsRunning(this.getTimeTaskJobScheduler().isRunning(job.getJobNo()));
			result.add(jobBean);
		}
		return result;
	}
	
	public void startJob(int jobNo) throws CommonException{
		// Starting a job that is already running returns at once, without logging or touching the
		// stored row.
		if(this.getTimeTaskJobScheduler().isRunning(jobNo)){
			return;
		}
		
		try{
			//　日志记录操作
			try{
				GlobalInfo globalInfo = GlobalInfo.getCurrentInstanceWithoutException();
				globalInfo.addBizLog("schedulerJobmanage_btStart_D",new String[] { String.valueOf(jobNo)});
				Htlog.info("schedulerJobmanage_btStart_F",new String[] { String.valueOf(jobNo)});
			}catch(Exception e){
				e.printStackTrace();
			}
			this.getTimeTaskJobScheduler().startJob(jobNo);
		}catch(Exception e){
			// Only errors from the scheduler call itself reach here; they are wrapped with the
			// start failure message.
			throw new CommonException("启动失败", e);
		}
	}
	
	public void stopJob(int jobNo) throws CommonException{
		// A job that is not running is left alone and nothing is logged.
		if(!this.getTimeTaskJobScheduler().isRunning(jobNo)){
			return;
		}
		
		try{
			//　日志记录操作
			try{
				GlobalInfo globalInfo = GlobalInfo.getCurrentInstanceWithoutException();
				globalInfo.addBizLog("schedulerJobmanage_btStop_D",new String[] { String.valueOf(jobNo)});
				Htlog.info("schedulerJobmanage_btStop_F",new String[] { String.valueOf(jobNo)});
			}catch(Exception e){
				e.printStackTrace();
			}
			this.getTimeTaskJobScheduler().stopJob(jobNo);
		}catch(Exception e){
			throw new CommonException("停止任务失败", e);
		}
	}
	
}
