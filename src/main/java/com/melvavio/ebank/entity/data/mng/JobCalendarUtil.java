package com.melvavio.ebank.entity.data.mng;

import org.quartz.Calendar;
import org.quartz.impl.calendar.DailyCalendar;

public class JobCalendarUtil {

	/**
	 * @param startTime HHmmss
	 * @param endTime HHmmss, after startTime
	 * @return a calendar that lets a trigger fire each day only from startTime to endTime
	 */
	public static Calendar getDailyColendar(String startTime, String endTime) {
		DailyCalendar calendar = new DailyCalendar(clock(startTime), clock(endTime));
		calendar.setInvertTimeRange(true);
		return calendar;
	}

	private static String clock(String hhmmss) {
		return hhmmss.substring(0, 2) + ":" + hhmmss.substring(2, 4) + ":" + hhmmss.substring(4, 6);
	}
}
