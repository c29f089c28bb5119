/*
 * Formats and parses dates with four fixed patterns. Each call builds a fresh SimpleDateFormat, so
 * no formatter instance is shared between threads.
 */
package com.melvavio.topreport.adhoc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class DateFormatUtils{
	
	/**
	 * Fourteen digits, year through seconds, with no separators.
	 */
	private final static String DEFAULT_PATTERN = "yyyyMMddHHmmss";
	private final static String PATTERN1 = "yyyy-MM-dd HH:mm:ss";
	private final static String PATTERN2 = "yyyyMMdd";
	
	private final static String ONLY_DATE = "yyyy-MM-dd";
	
	private final static SimpleDateFormat getDateFormat(String pattern){
		return new SimpleDateFormat(pattern);
	}
	
	/**
	 * A null date gives null here rather than an exception.
	 */
	public final static String formatDefault(Date date){
		if(date != null){
			return getDateFormat(DEFAULT_PATTERN).format(date);
		}else{
			return null;
		}
	}
	public final static String formatDefault(){
		return getDateFormat(DEFAULT_PATTERN).format(new Date());
	}
	
	
	public final static String format1(){
		return format1(new Date());
	}
	
	public final static String format1(Date date){
		return getDateFormat(PATTERN1).format(date);
	}
	public final static String getCurrDate(){
		return getDateFormat(PATTERN2).format(new Date());
	}
	
	/**
	 * Blank or null input returns null; text that cannot be parsed becomes a RuntimeException.
	 * Parsing starts at the beginning and may ignore trailing text after a full match.
	 */
	public final static Date reformat1(String dateString){
		try {
			Date date = null;
			if(StringUtils.isNotBlank(dateString)){
				date = getDateFormat(PATTERN1).parse(dateString);
			}
			return date;
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
	
	public final static String formatOnlyDate(){
		return formatOnlyDate(new Date());
	}
	
	
	public final static String formatOnlyDate(Date date){
		return getDateFormat(ONLY_DATE).format(date);
	}
	
	/**
	 * Same rules as reformat1, but only the year, month and day are read, so the time is midnight
	 * in the default time zone.
	 */
	public final static Date reformatOnlyDate(String dateString){
		try {
			Date date = null;
			if(StringUtils.isNotBlank(dateString)){
				date = getDateFormat(ONLY_DATE).parse(dateString);
			}
			return date;
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
	
}
