/*
 * A Runnable that renders one queued report download into a file and then records the outcome. run
 * calls call, which ensures the download directory exists, saves the start time on the file
 * record, parses the JSON parameters and streams either a built report or an adhoc report to the
 * record's file. backProcess then reports the result through an operation. The isSucess flag
 * carries the outcome from call to backProcess.
 */
package com.melvavio.topreport.common;

import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.topreport.adhoc.cache.model.AdhocModelCache;
import com.melvavio.topreport.adhoc.print.AdhocPrinter;
import com.melvavio.topreport.adhoc.print.PrinterEnum;
import com.melvavio.topreport.adhoc.utils.AdhocEngineFactory;
import com.melvavio.topreport.adhoc.utils.DateFormatUtils;
import com.melvavio.topreport.adhoc.xml.Adhoc;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.entity.TRpSynDownFileInf;
import com.melvavio.topreport.entity.TRpSynDownReport;
import com.melvavio.topreport.reportmng.build.service.ReportService;
import com.melvavio.topreport.reportmng.download.service.SynDownReportService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Task implements Runnable{
    
    private static Log log = LogFactory.getLog(Task.class);
    
    private TRpSynDownFileInf fileInfo;
    
    private TRpSynDownReport report;
    
    /**
     * Starts true and is cleared only in run, when call throws. backProcess reads it.
     */
    private boolean isSucess=true;
    
    
    

    public Task(TRpSynDownFileInf fileInfo,TRpSynDownReport entity) {
       this.fileInfo = fileInfo;
       this.report = entity;
     
    }


    public void run() {
        log.info("task start :"+report.getReportName());
        long starttime=System.currentTimeMillis();
        try {
            call();
        } catch (Exception e) {
            log.error(e);
            isSucess=false;
        }
        
        // Runs whether or not call failed, so the record update is tried after every run. The
        // logged cost is in whole seconds by integer division, so 2500 ms logs as 2.
        backProcess();
        log.info("task end :"+report.getReportName()+"  cost time +"+(System.currentTimeMillis()-starttime)/1000);
        try {
            // Keeps the running thread busy for two more seconds after the outcome is recorded.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            log.error(e);
        }
    }
    
    public void backProcess(){
        try {
            OperationContext context =new OperationContext();
            context.setAttribute("fileInfo", fileInfo);
            // On failure the context carries only fileInfo, with no CMD attribute.
            if(isSucess)
              context.setAttribute("CMD", "sucess");
            OPCaller.call("UpdateFileInfoOperation", context);
        } catch (Exception e) {
           log.error(e);
          
        }
    }

    public void call() throws Exception {
        OutputStream os = null;
        // Makes sure the configured download directory exists. The output file path comes from the
        // file record, not from this setting.
        File file = new File(ReportConfigUtils.getConfiguration().getString("report.down.url"));
        if(!file.exists()){
            file.mkdirs();
        }
        file = new File(fileInfo.getReportUrl());
       
        try {
            os  = new FileOutputStream(file);
            Map<String, Object> paramsMap = null;
            if (StringUtils.isNotBlank(report.getReportParams())) {
                // A blank parameter string gives the shared empty map. Otherwise the JSON object,
                // which is a Map, goes straight to the renderer.
                paramsMap = JSONObject.fromObject(report.getReportParams());
            }else
                paramsMap = MapUtils.EMPTY_MAP;
            
            SynDownReportService service = SynDownReportService.getInstance();
            // The start time is saved before rendering begins, so a long or failing render still
            // has its start recorded.
            fileInfo.setStrartTime(DateFormatUtils.formatDefault());
            service.updateFileInfo(fileInfo);
            if (TopreportConstants.REPORT_TYPE_0.equals(report.getReportType())) {
                ReportService rservice = ReportService.getInstance();
                TRpReport trreport = (TRpReport) ROOTDAOUtils.getROOTDAO().query(
                        TRpReport.class, report.getReportId());
                // The suffix is upper-cased before PrinterEnum.valueOf. A suffix with no matching
                // constant throws IllegalArgumentException, and run then marks the task failed.
                rservice.createReport2Stream(trreport,
                        paramsMap, PrinterEnum.valueOf(report.getReportSuffix()
                                .toUpperCase()), 2, os);
            } else {

                Adhoc adhoc = AdhocModelCache.getInstance().get(
                        report.getReportId());
                AdhocPrinter printer = AdhocEngineFactory.getInstance()
                        .getPrintEngine().getPrinter(adhoc);
                printer.print(PrinterEnum.valueOf(report.getReportSuffix()
                        .toUpperCase()), os, paramsMap);
                
            }
        } catch (Exception e) {
            throw e;
        } finally {
           // The stream is closed on every path. closeQuietly accepts null, so an exception from
           // opening the file still reaches run.
           IOUtils.closeQuietly(os);
        }
    }

    
    
}
