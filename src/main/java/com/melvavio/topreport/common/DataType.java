/*
 * Maps a Java class to a two-digit type code by exact class identity. Float and double give "01",
 * int, long and short give "02", java.util.Date and java.sql.Date give "03", Timestamp gives "04",
 * boolean gives "05", and anything else gives "00". For example, Long.TYPE gives "02" and
 * BigDecimal gives "00".
 */
package com.melvavio.topreport.common;

import java.sql.Timestamp;
import java.util.Date;

public class DataType
{
	public static final String STRING="00";
	public static final String DOUBLE="01";
	public static final String INTEGER="02";
	public static final String DATE="03";
	public static final String TIMESTAMP="04";
	public static final String BOOLEAN="05";
	
	public static String getTypeCode(Class clz){
		
		String code = STRING;
		//float double int long short
		if(    clz==Double.class 
			|| clz==Double.TYPE
			|| clz==Float.class
			|| clz==Float.TYPE
			)
		{
			code=DOUBLE;
		}
		else if(   clz==Integer.class
				|| clz==Integer.TYPE
				|| clz==Long.class
				|| clz==Long.TYPE
				|| clz==Short.class
				|| clz==Short.TYPE)
		{
			code=INTEGER;
		}
		else if(clz==Date.class || clz==java.sql.Date.class ){
			code = DATE;
		}
		else if(clz==Timestamp.class){
			code = TIMESTAMP;
		}
		else if(clz==Boolean.class
				|| clz==Boolean.TYPE)
		{
			code=BOOLEAN;
		}
		else
		{
			code=STRING;
		}
		
		// Every call writes the mapping to standard output, for example "class java.lang.Long ->
		// 02".
		System.out.println( clz+" -> "+code);
		return code;
		
	}
}
