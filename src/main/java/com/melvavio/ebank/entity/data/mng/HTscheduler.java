package com.melvavio.ebank.entity.data.mng;

import com.melvavio.ebank.framework.util.ApplicationContextUtils;

import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;

/**
 * The framework's handle on the Quartz scheduler of the timed tasks, the one that the bean
 * QuartzTimeTaskSchedulerFactory gives.
 */
public class HTscheduler {

	public static HTscheduler getInstance() {
		return new HTscheduler();
	}

	/**
	 * Shuts the scheduler down once its running jobs have completed.
	 */
	public void shutdown() throws SchedulerException {
		((SchedulerFactory) ApplicationContextUtils.getBean("QuartzTimeTaskSchedulerFactory")).getScheduler().shutdown(true);
	}
}
