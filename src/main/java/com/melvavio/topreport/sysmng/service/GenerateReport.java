/*
 * Common entry point for producing one scheduled report.
 */
package com.melvavio.topreport.sysmng.service;

public interface GenerateReport {

	public void generateReport() throws Exception;
}
