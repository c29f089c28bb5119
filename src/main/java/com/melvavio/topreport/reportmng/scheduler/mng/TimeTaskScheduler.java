/*
 * Wraps one Quartz Scheduler, taken from a factory bean in the application context, behind a
 * lazily created singleton, and turns TRpTimeTaskJob records into Quartz jobs. startJob loads the
 * job class named by processFunction and fills its JobDataMap with initial status flags, the job
 * bean and the parsed parameters. It then pairs the job with a cron trigger limited by a daily
 * time-range calendar. The job, trigger and calendar names all come from the job number ("N_job",
 * "N_trigger", "N_calendar"), so stopJob, restartJob and isJobRunning find a job by its number
 * alone in the DEFAULT group.
 */
package com.melvavio.topreport.reportmng.scheduler.mng;

import com.melvavio.ebank.entity.data.mng.JobCalendarUtil;
import com.melvavio.topreport.entity.TRpTimeTaskJob;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Calendar;
import org.quartz.CronExpression;
import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * 定时任务调度实现类
 */
public class TimeTaskScheduler {

	/**
	 * Log Instance
	 */
	private static Log logger = LogFactory.getLog(TimeTaskScheduler.class);

	/**
	 * scheduler
	 */
	private Scheduler _scheduler;

	/**
	 * _schedulerFactory
	 */

	private TimeTaskSchedulerFactory _schedulerFactory = (TimeTaskSchedulerFactory)ApplicationContextUtils.getBean("QuartzTimeTaskSchedulerFactory");

	/**
	 * _htScheduler
	 */
	private static TimeTaskScheduler _htScheduler;

	/**
	 * TimeTaskScheduler Test
	 * <p>
	 * Method: main <br>
	 *
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception{
		// Hand-run sample that schedules job number 1 with a cron firing at second 0 of every
		// second minute; it needs the application context, because the factory field is looked up
		// when the instance is built.
		TimeTaskScheduler ttScheduler = TimeTaskScheduler.getInstance();
		TRpTimeTaskJob bean = new TRpTimeTaskJob();
		bean.setJobNo(1);
		bean.setDesc0("测试任务-持续执行（失败）");
		bean.setProcessFunction("com.melvavio.topreport.sysmng.service.GenerateReportJob");
		bean.setCronExpression("0 0/2 * * * ?");
		bean.setStartTime("145100");
		bean.setEndTime("193000");
		ttScheduler.startJob(bean);
	}
  
	/**
	 * Constructor
	 *
	 * @throws Exception
	 */
	protected TimeTaskScheduler() throws Exception{
		// The factory field has already been resolved from the application context by this point,
		// so construction fails if that bean is missing.
		this._scheduler = this._schedulerFactory.getScheduler();
		logger.info("当前scheduler的实例名为" + this._scheduler.getSchedulerInstanceId());
	}

	/**
	 * 获得TimeTaskScheduler
	 * <p>
	 * Method: getInstance <br>
	 *
	 * @return
	 * @throws Exception
	 */
	public static synchronized TimeTaskScheduler getInstance() throws Exception{
		// The method is synchronized, so concurrent first calls create only one scheduler wrapper;
		// if the constructor throws, the field stays null and the next call tries again.
		if (_htScheduler == null) {
			_htScheduler = new TimeTaskScheduler();
		}
		return (_htScheduler);
	}

	/**
	 * 启动一个job
	 * <p>
	 * Method: startJob <br>
	 *
	 * @param job
	 * @return
	 * @throws Exception
	 */
	public boolean startJob(TRpTimeTaskJob job) throws Exception{

		JobDetail jobDetail = new JobDetail();

		// Class.forName throws if processFunction names no loadable class, and this happens before
		// anything is registered with the scheduler.
		jobDetail.setJobClass(Class.forName(job.getProcessFunction()));
		//name 和 TriggerName 和 jobbean的JobNo一致
		jobDetail.setName(job.getJobNo() + "_job");

		JobDataMap jobContext = new JobDataMap();
		// Sets jobfinished, islastrunning and jobsuccesscount to their start values; none of these
		// keys overlap with jobbean or jobparameters, and TriggerTimeTaskListenerImpl reads
		// jobbean and jobfinished back from this map.
		initJobContext(jobContext);

		HashMap jobParameters = this.getJobParameters(job);

		jobContext.put("jobbean", job);
		jobContext.put("jobparameters", jobParameters);

		jobDetail.setJobDataMap(jobContext);

		CronTrigger trigger = new CronTrigger();
		trigger.setName(job.getJobNo() + "_trigger");
		trigger.setJobName(jobDetail.getName());

		// An invalid expression makes the constructor throw ParseException; at that point the
		// scheduler has not been changed.
		CronExpression cronExpr = new CronExpression(job.getCronExpression());

		if (cronExpr == null) {
			return (false);
		}

		trigger.setCronExpression(cronExpr);

		// 将设定的时间组成一个日历
		Calendar timeRange = JobCalendarUtil.getDailyColendar(job.getStartTime(), job.getEndTime());
		// Passing replace=true lets a restart with the same job number overwrite the earlier
		// calendar instead of failing, and updateTriggers=true re-applies it to triggers already
		// using it.
		_scheduler.addCalendar(job.getJobNo() + "_calendar", timeRange, true, true);
		trigger.setCalendarName(job.getJobNo() + "_calendar");

		// Quartz rejects a job whose name already exists, so a second startJob for the same number
		// needs a stopJob first; by then the calendar has already been replaced.
		_scheduler.scheduleJob(jobDetail, trigger);
		logger.info("启动任务【" + job.getJobName() + "】");
		return true;
	}

	public void stopJob(int jobNo) throws SchedulerException{
		// The job was added without an explicit group, so Quartz placed it in DEFAULT; deleting it
		// also removes its trigger, while the calendar stays until the next startJob replaces it.
		_scheduler.deleteJob(jobNo + "_job", "DEFAULT");
	}

	public void restartJob(TRpTimeTaskJob job) throws Exception{
		// The job is deleted before it is scheduled again, so if startJob then fails on a bad
		// class or cron expression, the job stays unscheduled.
		stopJob(job.getJobNo());
		startJob(job);
	}

	/**
	 * 将配置参数转换成map
	 * <p>
	 * Method: getJobParameters <br>
	 *
	 * @param job
	 */
	private HashMap getJobParameters(TRpTimeTaskJob job) {
		// Example input "a=1;b=;=x;c;u=p=q" gives a→"1" and u→"p=q", because the value keeps
		// everything after the first "=". It logs "b=" for its empty value, "=x" for its missing
		// key and "c" for its missing "=". A later duplicate key overwrites an earlier one.
		HashMap parameters = new HashMap();
		String strParams = job.getProcessParam();
		// isEmpty treats both null and "" as having no parameters, so only the three fixed entries
		// below are returned.
		if (!StringUtils.isEmpty(strParams)) {
			String[] jobparams = strParams.split(";");
			String key = "";
			String value = "";
			// 对一个参数进行处理
			for (int i = 0; i < jobparams.length; i++) {
				key = jobparams[i];
				// 如果该参数不包含“=”，将会跳过，并记录日志
				int position = key.indexOf("=");
				if (position >= 1) {
					// 取出参数名
					key = key.substring(0, key.indexOf("="));
					// 如果“=”后是一个空串，将会跳过，并记录日志
					if (jobparams[i].indexOf("=") + 1 == jobparams[i].length()) {
						logger.error("#####JOB[" + job.getJobNo() + "] process_param error," + "param value["
								+ jobparams[i] + "] should param_value ");
						continue;
					}
					// 取出参数值
					value = jobparams[i].substring(jobparams[i].indexOf("=") + 1);
					parameters.put(key, value);
				}
				else if (position == 0) {
					logger.error("#####JOB[" + job.getJobNo() + "] process_param error," + "param value["
							+ jobparams[i] + "] should param_key ");
				}
				else {
					logger.error("#####JOB[" + job.getJobNo() + "] process_param error," + "param value["
							+ jobparams[i] + "] should contain '=' ");
				}
			}
		}
		// These fixed keys are written after the user parameters, so they replace any user entry
		// of the same name.
		parameters.put("timeTaskId", job.getId());
		//解析执行类型
		parameters.put("executeType", job.getExecuteType());
		parameters.put("downloadType", job.getDownloadType());
		return parameters;
	}

	/**
	 * 初始化Job数据
	 * <p>
	 * Method: initJobContext <br>
	 *
	 * @param jobContext
	 */
	private void initJobContext(Map jobContext) {
		// 初始化设置jobfinished为false
		jobContext.put("jobfinished", false);
		// 是否是当天的最后一次执行，尚在执行中
		jobContext.put("islastrunning", false);
		jobContext.put("jobsuccesscount", 0);
	}

	public Boolean isJobRunning(int jobNo) {
		try {
			// This checks only that a job named "N_job" is registered, not that it is executing
			// now; a scheduler error is also reported as false.
			JobDetail job = _scheduler.getJobDetail(jobNo + "_job", "DEFAULT");
			if (job == null) {
				return (false);
			}
			return (true);
		}
		catch (SchedulerException e) {
			return (false);
		}

	}

	public void shutdown() throws SchedulerException{
		// The argument true makes shutdown wait for jobs that are currently executing to complete.
		_scheduler.shutdown(true);
	}
}
