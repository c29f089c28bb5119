/*
 * Declares an empty class with no fields or methods.
 */
package com.melvavio.topreport.reportmng.build.bean;

public class ReportBean {
	
}
