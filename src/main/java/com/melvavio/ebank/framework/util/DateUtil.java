package com.melvavio.ebank.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * @return the date as yyyyMMddHHmmss
	 */
	public static String Time14ToString2(Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}

	/**
	 * @return the date as yyyyMMdd
	 */
	public static String dateToNumber(Date date) {
		return new SimpleDateFormat("yyyyMMdd").format(date);
	}

	/**
	 * @return now as yyyyMMddHHmmss
	 */
	public static String get14Date() {
		return Time14ToString2(new Date());
	}

	public static String getCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
