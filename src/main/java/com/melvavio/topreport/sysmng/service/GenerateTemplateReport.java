/*
 * Builds one template report file for a scheduled task and records it. generateReport loads the
 * report by id and builds a name suffix from the parameter values. It asks ReportService for the
 * file in the requested format, then inserts a TRpTimeReportInfo row with the path, version and
 * catalog. Every exception is printed and swallowed, so callers never see a failure from this
 * class.
 */
package com.melvavio.topreport.sysmng.service;

import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.topreport.adhoc.print.PrinterEnum;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.entity.TRpTimeReportInfo;
import com.melvavio.topreport.reportmng.build.service.ReportService;
import com.melvavio.topreport.reportmng.scheduler.service.TimeReportInfoService;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class GenerateTemplateReport implements GenerateReport {

	private String timeTaskId;
	private String reportType;
	private String reportId;
	private String downloadType;
	private Map reportParamsMap;

	public GenerateTemplateReport() {

	}

	public GenerateTemplateReport(String timeTaskId, String reportType,
			String reportId, String downloadType, Map reportParamsMap) {
		this.timeTaskId = timeTaskId;
		this.reportType = reportType;
		this.reportId = reportId;
		this.downloadType = downloadType;
		this.reportParamsMap = reportParamsMap;
	}

	@Override
	public void generateReport(){
		ReportService reportService = ReportService.getInstance();
		try {
			TRpReport report = reportService.getReportById(reportId);
			// Builds the same suffix as the ad hoc generator, "_" before each value in map order,
			// but spaces and colons are kept here.
			Iterator ite = reportParamsMap.entrySet().iterator();
			String temp="";
			while(ite.hasNext()){
				Map.Entry<Object, Object> entry=(Map.Entry<Object, Object>)ite.next();
				Object value=entry.getValue();
				temp= temp+"_"+value;
			}
			
			File file = reportService.createTimeReportFile(report, reportParamsMap,
					PrinterEnum.valueOf(downloadType), temp);
			
			// createNewFile creates an empty file only when none exists and returns false
			// otherwise, so a file already written by createTimeReportFile is left untouched.
			file.createNewFile();

			TRpTimeReportInfo timeReportInfo = new TRpTimeReportInfo();
			timeReportInfo.setTimeTaskId(timeTaskId);
			timeReportInfo.setReportId(reportId);
			timeReportInfo.setReportName(report.getName()+"_"+temp);
			timeReportInfo.setReportType(reportType);
			timeReportInfo.setCatalogId(report.getCatalogId());
			timeReportInfo.setReportUrl(file.getPath());
			timeReportInfo.setReportVersion(report.getVersion());
			timeReportInfo.setCreateTime(DateUtil.getCurrentDate("yyyyMMdd"));
			TimeReportInfoService.getInstance().insert(timeReportInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
