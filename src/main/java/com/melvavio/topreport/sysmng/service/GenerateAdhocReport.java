/*
 * Builds one ad hoc report file for a scheduled task and records it. generateReport loads the
 * stored definition by reportId, parses its XML from the CLOB into an Adhoc, and gets a printer
 * for it. It then writes the output to a new file under a dated folder and inserts a
 * TRpTimeReportInfo row holding the path, version and catalog. Any exception in these steps is
 * rethrown as an AdhocException with the cause attached.
 */
package com.melvavio.topreport.sysmng.service;

import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.topreport.adhoc.exception.AdhocException;
import com.melvavio.topreport.adhoc.print.AdhocPrinter;
import com.melvavio.topreport.adhoc.print.PrinterEnum;
import com.melvavio.topreport.adhoc.service.AdhocService;
import com.melvavio.topreport.adhoc.utils.AdhocEngineFactory;
import com.melvavio.topreport.adhoc.xml.Adhoc;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.entity.TRpAdhoc;
import com.melvavio.topreport.entity.TRpTimeReportInfo;
import com.melvavio.topreport.reportmng.scheduler.service.TimeReportInfoService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.Clob;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

public class GenerateAdhocReport implements GenerateReport {

	private String timeTaskId;
	private String reportType;
	private String reportId;
	/**
	 * Passed to PrinterEnum.valueOf and also used as the file extension. The scheduling job
	 * supplies PDF, XLS or CSV.
	 */
	private String downloadType;
	private Map reportParamsMap;

	public GenerateAdhocReport() {
		
	}
	
	public GenerateAdhocReport(String timeTaskId,String reportType,String reportId,String downloadType,Map reportParamsMap) {
		this.timeTaskId = timeTaskId;
		this.reportType = reportType;
		this.reportId = reportId;
		this.downloadType = downloadType;
		this.reportParamsMap = reportParamsMap;
	}


	@Override
	public void generateReport() throws Exception {
		AdhocService adhocService = (AdhocService) ApplicationContextUtils.getBean("topreport.AdhocService");
		TRpAdhoc entity = adhocService.load(reportId);
		Clob clob = entity.getContent();
		Reader in = null;
		OutputStream out=null;
		File f=null;
		try {
			in = clob.getCharacterStream();
			String xml = IOUtils.toString(in);
			Adhoc adhoc = AdhocEngineFactory.getInstance().getParseEngine()
					.parseFromXML(xml);
			adhoc.setId(reportId);
			AdhocPrinter printer = AdhocEngineFactory.getInstance()
					.getPrintEngine().getPrinter(adhoc);
			
			// Joins every parameter value with a leading underscore, in the map's iteration order.
			// Values "A 1" and "B:2" give "_A 1_B:2", which is stripped below to "_A1_B2". An
			// empty map gives "".
			Iterator ite = reportParamsMap.entrySet().iterator();
			String temp="";
			while(ite.hasNext()){
				Map.Entry<Object, Object> entry=(Map.Entry<Object, Object>)ite.next();
				Object value=entry.getValue();
				temp= temp+"_"+value;
			}
			// The configured base is joined to a numeric form of today's date with no separator
			// between them, so the base must end with one. Missing folders are created next.
			String path = ReportConfigUtils.getConfiguration().getString("time.task.report.url")
					+DateUtil.dateToNumber(new Date())+"/";
			File tempF=new File(path);
			if(!tempF.exists()){
				tempF.mkdirs();
			}
			temp=temp.replaceAll(":", "").replaceAll(" ", "");
			// The random UUID keeps names distinct when two runs use the same parameter values.
			f= new File(path+temp.trim()+"_" +UUID.randomUUID().toString()+"."+downloadType);
			f.createNewFile();
			out=new FileOutputStream(f);
			printer.print(PrinterEnum.valueOf(downloadType), out, reportParamsMap);
			printer.close();
			in.close();
			out.close();
			// The record is inserted only after printing and closing succeed, so a failed print
			// leaves no row even though the file may already exist.
			TRpTimeReportInfo timeReportInfo = new TRpTimeReportInfo();
			timeReportInfo.setTimeTaskId(timeTaskId);
			timeReportInfo.setReportId(reportId);
			timeReportInfo.setReportName(entity.getName()+"_"+temp);
			timeReportInfo.setReportType(reportType);
			timeReportInfo.setCatalogId(entity.getCatalogId());
			timeReportInfo.setReportUrl(f.getPath());
			timeReportInfo.setReportVersion(entity.getVersion());
			timeReportInfo.setCreateTime(DateUtil.getCurrentDate("yyyyMMdd"));
			TimeReportInfoService.getInstance().insert(timeReportInfo);
		} catch (Exception e) {
			throw new AdhocException("cannot read adhoc content from clob.", e);
		} finally {
			if (in != null) {
				in.close();
			}
			if(out != null){
				out.close();
			}
		}
	}

}
