/*
 * Quartz trigger listener that keeps a once-per-day guard in each job's JobDataMap. When a trigger
 * fires, triggerFired records in islastrunning whether this is the day's last fire.
 * vetoJobExecution then blocks the fire if previousfinishtime falls on today. After the job runs,
 * triggerComplete stamps previousfinishtime once the job has set jobfinished to true. It depends
 * on the jobbean, jobfinished and islastrunning keys that TimeTaskScheduler puts into the map.
 */
package com.melvavio.topreport.reportmng.scheduler.mng;

import com.melvavio.topreport.entity.TRpTimeTaskJob;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

/**
 * 触发监听实现
 */
public class TriggerTimeTaskListenerImpl implements TriggerListener {

	Log logger = LogFactory.getLog(TriggerTimeTaskListenerImpl.class);

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	private String name;

	/**
	 * Constructor
	 */
	public TriggerTimeTaskListenerImpl() {

	}

	/**
	 * Constructor
	 *
	 * @param name
	 */
	public TriggerTimeTaskListenerImpl(String name) {
		// The no-argument constructor leaves name null until setName is called.
		this.name = name;
	}

	/*
	 * 
	 * return the name of this TriggerListener.
	 * 
	 * (non-Javadoc)
	 * @see org.quartz.TriggerListener#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * set the name.
	 * <p>
	 * Method: setName <br>
	 *
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * remark the finished trigger event.
	 * <p>
	 * Method: triggerComplete <br>
	 *
	 * @param trigger
	 * @param context
	 * @param triggerInstructionCode
	 */
	public void triggerComplete(Trigger trigger, JobExecutionContext context, int triggerInstructionCode) {
		// Casting jobbean assumes the map was filled by TimeTaskScheduler.startJob; without that
		// entry, getDesc0 throws NullPointerException.
		JobDataMap jobContext = context.getJobDetail().getJobDataMap();
		TRpTimeTaskJob job = (TRpTimeTaskJob) jobContext.get("jobbean");
		logger.info("#########任务[" + job.getDesc0() + "] 此次触发完成中  " + Calendar.getInstance().getTime() + "#########");
		Boolean bJobFinished = (Boolean) jobContext.get("jobfinished");
		// The null check guards the unboxing for maps where the job never stored jobfinished.
		if (bJobFinished != null && bJobFinished) {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMddHHmmss");
			// 记录下来当天job的完成时间
			jobContext.put("previousfinishtime", dateFmt.format(c.getTime()));
			logger.info("#########任务[" + job.getDesc0() + "] 改日执行已结束  " + Calendar.getInstance().getTime() + "#########");
		}
		logger.info("#########任务[" + job.getDesc0() + "] 此次触发已完成  " + Calendar.getInstance().getTime() + "#########");
	}

	/**
	 * remark the fired trigger event.
	 * <p>
	 * Method: triggerFired <br>
	 *
	 * @param trigger
	 * @param context
	 */
	public void triggerFired(Trigger trigger, JobExecutionContext context) {
		JobDataMap jobContext = context.getJobDetail().getJobDataMap();
		boolean lastDailyTime = false;
		// 获取trigger的下一次执行时间
		Date nextDate = trigger.getNextFireTime();
		Date currentDate = Calendar.getInstance().getTime();

		// When there is no next fire time, nextC keeps the current time, but the null test below
		// already decides that case.
		Calendar currentC = Calendar.getInstance();
		currentC.setTime(currentDate);
		Calendar nextC = Calendar.getInstance();
		// 最后一次触发（如已到结束时间）没有下一次执行时间，也是当天最后一次
		if (nextDate != null) {
			nextC.setTime(nextDate);
		}

		// Both calendars are cut to midnight so only the day is compared. A fire whose next time
		// is tomorrow morning gives next > today and is marked last; a next fire later today
		// compares equal and is not.
		currentC.set(Calendar.HOUR_OF_DAY, 0);
		currentC.set(Calendar.MINUTE, 0);
		currentC.set(Calendar.SECOND, 0);
		currentC.set(Calendar.MILLISECOND, 0);

		nextC.set(Calendar.HOUR_OF_DAY, 0);
		nextC.set(Calendar.MINUTE, 0);
		nextC.set(Calendar.SECOND, 0);
		nextC.set(Calendar.MILLISECOND, 0);
		if (nextDate == null || nextC.compareTo(currentC) > 0) {
			lastDailyTime = true;
		}
		// The flag is rewritten on every fire, so it always describes the fire now in progress.
		jobContext.put("islastrunning", lastDailyTime);
	}

	public void triggerMisfired(Trigger trigger) {
	}

	/**
	 * judge if jobExecution shoule be vetoed..
	 * <p>
	 * Method: vetoJobExecution <br>
	 *
	 * @param trigger
	 * @param context
	 * @return
	 */
	public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
		JobDataMap jobContext = context.getJobDetail().getJobDataMap();
		TRpTimeTaskJob job = (TRpTimeTaskJob) context.getJobDetail().getJobDataMap().get("jobbean");
		logger.info("#########任务[" + job.getDesc0() + "] 否决触发判断开始  " + Calendar.getInstance().getTime() + "#########");
		// The key is absent until a completion with jobfinished set, so every fire is allowed
		// until then.
		String strPreFinishedTime = (String) jobContext.get("previousfinishtime");
		// 如果当前不是第一次被调用
		if (strPreFinishedTime != null) {
			try {
				// A new formatter is built for each call, so no SimpleDateFormat instance is
				// shared between trigger threads.
				SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMddHHmmss");
				Date previousFinishedTime = dateFmt.parse(strPreFinishedTime);
				// 比较上次完成的时间是否和当前时间在同一天，如果是的，返回true，表示将会否决
				Calendar currentDate = Calendar.getInstance();
				Calendar previousDate = Calendar.getInstance();
				previousDate.setTime(previousFinishedTime);
				currentDate.set(Calendar.HOUR_OF_DAY, 0);
				currentDate.set(Calendar.MINUTE, 0);
				currentDate.set(Calendar.SECOND, 0);
				currentDate.set(Calendar.MILLISECOND, 0);
				previousDate.set(Calendar.HOUR_OF_DAY, 0);
				previousDate.set(Calendar.MINUTE, 0);
				previousDate.set(Calendar.SECOND, 0);
				previousDate.set(Calendar.MILLISECOND, 0);
				// A stamp from an earlier day compares unequal and the fire goes ahead, so the
				// guard lifts at midnight without the key being cleared.
				if (currentDate.compareTo(previousDate) == 0) {
					logger.info("#########任务[" + job.getDesc0() + "] 已否决此次触发 "
							+ Calendar.getInstance().getTime() + "#########");
					return true;
				}
			}
			catch (ParseException e) {
				// 出现错误的时候，否决触发
				logger.info("#########任务[" + job.getDesc0() + "] 因获取上一执行日期出错已否决此次触发 " + Calendar.getInstance().getTime()
						+ "#########");
				e.printStackTrace();
				// A stamp that cannot be parsed vetoes every later fire for as long as that string
				// stays in the map.
				return true;
			}
		}
		logger.info("#########任务[" + job.getDesc0() + "] 未否决此次触发  " + Calendar.getInstance().getTime() + "#########");
		return false;
	}
}
