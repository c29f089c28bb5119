/*
 * Turns a list of job beans submitted through the operation context into scheduler start and stop
 * calls. execute reads the insert, update and delete lists from the context keys below, but only
 * the update entries drive any action. Each update entry with start flag "1" is started, and each
 * with "0" is stopped, through the shared TimeTaskJobSchedulerService.
 */
package com.melvavio.topreport.reportmng.scheduler.operation;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.topreport.reportmng.scheduler.bean.TimeTaskJobBean;
import com.melvavio.topreport.reportmng.scheduler.service.TimeTaskJobSchedulerService;

import java.util.Iterator;
import java.util.List;

public class TimeTaskJobManageOperation extends BaseOperation{

	public static String ID = "TimeTaskJobManageOperation";

	public static String IN_INSERT_LIST = "ininsertlist";
	
	public static String IN_UPDATE_LIST = "inupdatelist";
	
	public static String IN_DELETE_LIST = "indeletelist";

	public void afterProc(OperationContext ctx) throws CommonException {
		
	}

	public void beforeProc(OperationContext ctx) throws CommonException {
		
	}

	public void execute(OperationContext ctx) throws CommonException {
		// All three lists are read without a null check, so each key must be set in the context
		// before execute runs, even when its list is empty.
		List<TimeTaskJobBean> insertList = (List<TimeTaskJobBean>) ctx.getAttribute(IN_INSERT_LIST);
		List<TimeTaskJobBean> updateList = (List<TimeTaskJobBean>) ctx.getAttribute(IN_UPDATE_LIST);
		List<TimeTaskJobBean> delList = (List<TimeTaskJobBean>) ctx.getAttribute(IN_DELETE_LIST);
		insertList.iterator();
		Iterator<TimeTaskJobBean> it_update = updateList.iterator();
		delList.iterator();
		TimeTaskJobSchedulerService service = TimeTaskJobSchedulerService.getInstance();
		while(it_update.hasNext()){
			TimeTaskJobBean update = it_update.next();
			// A flag other than "1" or "0", or a null flag, leaves that job untouched; the service
			// also returns early for a job already in the requested state.
			if("1".equals(update.getStartFlag())){
				service.startJob(update.getJobNo());
			}else if("0".equals(update.getStartFlag())){
				service.stopJob(update.getJobNo());
			}
		}
	}

}
