/*
 * A Quartz job that builds every report attached to a scheduled time task. execute reads
 * timeTaskId, executeType and downloadType from the "jobparameters" map in the job data and turns
 * the download code into a format name. It then calls serialExecute to build the reports one by
 * one, or parallelExecute to build them in a thread pool. Both paths load the task's report list
 * and skip reports with no effective publish record. For each remaining report they parse its
 * parameter string into a map and pick GenerateTemplateReport or GenerateAdhocReport by report
 * type. The outcome is written back as "jobfinished".
 */
package com.melvavio.topreport.sysmng.service;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.topreport.entity.TRpTimeTaskReport;
import com.melvavio.topreport.reportmng.publish.service.PublishService;
import com.melvavio.topreport.reportmng.publish.service.TimeTaskReportService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * 根据传入的时间任务id生成报表
 *
 */

public class GenerateReportJob implements StatefulJob{
	
	/**
	 * Idle time, in milliseconds, after which pool threads beyond the five core threads end.
	 */
	public static final long keepAliveTime = 50L;
	
	@Override
	public void execute(JobExecutionContext jobExecutionContext)
			throws JobExecutionException {
		JobDetail jobDetail = jobExecutionContext.getJobDetail();
		
		Map map = jobDetail.getJobDataMap();
		Map parametersMap = (Map)map.get("jobparameters");
		String timeTaskId = parametersMap.get("timeTaskId").toString();
		String executeType = parametersMap.get("executeType").toString();
		String downloadType = parametersMap.get("downloadType").toString();
		String reportDownLoadType = "";
		// Codes 0, 1 and 2 map to PDF, XLS and CSV. Any other code leaves the name empty, which
		// PrinterEnum.valueOf then rejects inside each report.
		if(downloadType.equals("0")){
			reportDownLoadType = "PDF";
		}else if(downloadType.equals("1")){
			reportDownLoadType = "XLS";
		}else if(downloadType.equals("2")){
			reportDownLoadType = "CSV";
		}
		try {
			// An executeType other than 0 or 1 runs nothing and still marks the job finished.
			if("0".equals(executeType)){
				serialExecute(timeTaskId,reportDownLoadType);
			}
			if("1".equals(executeType)){
				parallelExecute(timeTaskId,reportDownLoadType);
			}
			// Because this is a StatefulJob, Quartz keeps changes to the job data map between
			// runs. After a parallel run, true only means every task was handed to the pool, not
			// that the reports exist.
			map.put("jobfinished", true);
		} catch (Exception e) {
			// Errors raised while listing or dispatching, such as a malformed parameter string or
			// a rejected task, land here. Failures inside a single report are printed by the
			// report itself or by its task wrapper.
			map.put("jobfinished", false);
			e.printStackTrace();
		}
	}

	public void serialExecute(String timeTaskId,String reportDownLoadType) throws CommonException{
		List<TRpTimeTaskReport> timeTaskReportList = TimeTaskReportService
				.getInstance().getTimeTaskReportList(timeTaskId);
		for(TRpTimeTaskReport timeTaskReport :timeTaskReportList){
			List effectPublishList = PublishService.getInstance().getEffectPublish(
					timeTaskReport.getReportId(), timeTaskReport.getReportVersion());
			if(effectPublishList.size()>0){
				GenerateReport generateReport = null;
				Map<String,Object> reportParamsMap = new HashMap<String,Object>();
				String parames = timeTaskReport.getReportParamters();
				// Parameters are comma-separated name=value pairs. For example, "a=1,b=,c=x=y"
				// yields a→"1", b→"" (the -1 limit keeps the empty value) and c→"x". A pair
				// without "=" throws ArrayIndexOutOfBoundsException, which aborts the whole run.
				if((parames != null)&&(!"".equals(parames))){
					String[] paramArray = parames.split(",");
					for(int i=0;i<paramArray.length;i++){
						String name = paramArray[i].split("=")[0];
						String value = paramArray[i].split("=", -1)[1];
						reportParamsMap.put(name, value);
					}
				}
				// Type 0 is a template report and type 1 is an ad hoc report.
				if("0".equals(timeTaskReport.getReportType())){
					generateReport = new GenerateTemplateReport(timeTaskId,timeTaskReport.getReportType(),
							timeTaskReport.getReportId(),reportDownLoadType,reportParamsMap);
				}
				if("1".equals(timeTaskReport.getReportType())){
					generateReport = new GenerateAdhocReport(timeTaskId,timeTaskReport.getReportType(),
							timeTaskReport.getReportId(),reportDownLoadType,reportParamsMap);
				}
				// Each report runs in its own try, so one failing report does not stop the rest of
				// the list.
				try {
					generateReport.generateReport();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void parallelExecute(String timeTaskId,String reportDownLoadType) throws CommonException{
		final int maxThreadNum=50;//最大线程数
		final int corePoolSize=5;//核心线程数
		final int maxBlockingQueue=200;//阻塞队列最大长度
		// The first 5 tasks start core threads, and the next 200 wait in the queue. Only then does
		// the pool grow toward 50 threads. Once 250 tasks are outstanding, execute rejects further
		// ones with RejectedExecutionException.
		BlockingQueue<Runnable> bq=new LinkedBlockingQueue<Runnable>(maxBlockingQueue);
		ThreadPoolExecutor executor=new ThreadPoolExecutor(corePoolSize, maxThreadNum, keepAliveTime, TimeUnit.MILLISECONDS, bq);
		List<TRpTimeTaskReport> timeTaskReportList = TimeTaskReportService
				.getInstance().getTimeTaskReportList(timeTaskId);
		for(TRpTimeTaskReport timeTaskReport :timeTaskReportList){
			List effectPublishList = PublishService.getInstance().getEffectPublish(
					timeTaskReport.getReportId(), timeTaskReport.getReportVersion());
			if((effectPublishList != null)&&(effectPublishList.size()>0)){
				GenerateReport generateReport = null;
				Map<String,Object> reportParamsMap = new HashMap<String,Object>();
				String parames = timeTaskReport.getReportParamters();
				if((parames != null)&&(!"".equals(parames))){
					String[] paramArray = parames.split(",");
					for(int i=0;i<paramArray.length;i++){
						String name = paramArray[i].split("=")[0];
						String value = paramArray[i].split("=", -1)[1];
						reportParamsMap.put(name, value);
					}
				}
				if("0".equals(timeTaskReport.getReportType())){
					generateReport = new GenerateTemplateReport(timeTaskId,timeTaskReport.getReportType(),
							timeTaskReport.getReportId(),reportDownLoadType,reportParamsMap);
				}
				if("1".equals(timeTaskReport.getReportType())){
					generateReport = new GenerateAdhocReport(timeTaskId,timeTaskReport.getReportType(),
							timeTaskReport.getReportId(),reportDownLoadType,reportParamsMap);
				}
				// Each task gets its own parameter map, so no state is shared between threads.
				executor.execute(creatTask(generateReport));
			}
		}
		// 已提交的任务仍会执行完，之后释放线程
		executor.shutdown();
	}
	
	 /**
	  * Wraps a report in a Runnable that prints any exception instead of letting it escape to the
	  * pool thread.
	  */
	 private static Runnable creatTask(final GenerateReport generateReport){
	        Runnable task=new Runnable() {
	            public void run() {
	                try {
						generateReport.generateReport();
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
	        };
	        return task;
	    }
}
