package com.melvavio.topreport.reportmng.scheduler.mng;

import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Gives the Quartz scheduler of the timed tasks, made from the Quartz settings it is constructed
 * with (bean QuartzTimeTaskSchedulerFactory). The scheduler comes started, with
 * TriggerTimeTaskListenerImpl listening to every trigger.
 */
public class TimeTaskSchedulerFactory extends StdSchedulerFactory {

	public TimeTaskSchedulerFactory(Properties quartzProperties) throws SchedulerException {
		super(quartzProperties);
	}

	public synchronized Scheduler getScheduler() throws SchedulerException {
		Scheduler scheduler = super.getScheduler();
		if (!scheduler.isStarted()) {
			scheduler.addGlobalTriggerListener(new TriggerTimeTaskListenerImpl("timeTaskTriggerListener"));
			scheduler.start();
		}
		return scheduler;
	}
}
