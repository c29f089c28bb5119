/*
 * Operation that resets a download report task to status "0". Depending on the isDelete attribute,
 * it then either deletes the task or saves it and records a fresh, unfinished download file entry.
 * It reads the task, server name and delete flag from the OperationContext under the key constants
 * below. beforeProc and afterProc do nothing, so all the work happens in execute.
 */
package com.melvavio.topreport.reportmng.build.operation;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.topreport.adhoc.utils.DateFormatUtils;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.entity.TRpSynDownFileInf;
import com.melvavio.topreport.entity.TRpSynDownReport;
import com.melvavio.topreport.reportmng.download.service.SynDownReportService;

/**
 * 功能描述 Operation操作，重新下载报表
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ReSynDownReportOperation extends BaseOperation {
    public final static String ID = "ReSynDownReportOperation";
    // Context attribute keys that the caller must set before execute runs: the TRpSynDownReport
    // task, the server name and the delete flag.
    public final static String ReporDown_INFO = "ReporDown_INFO";
    public final static String SERVER_NAME = "SERVER_NAME";
    public final static String IS_Delete = "isDelete";

    @Override
    public void beforeProc(OperationContext context) throws CommonException {

    }
    
    @Override
    public void execute(OperationContext context) throws CommonException {
        TRpSynDownReport reportInfo = (TRpSynDownReport)context.getAttribute(ReporDown_INFO);
        String serverName = (String)context.getAttribute(SERVER_NAME);
        String isDelete = (String)context.getAttribute(IS_Delete);
        // The status is set before branching, so the delete path also receives the task with
        // status "0".
        reportInfo.setStatus("0");
        SynDownReportService service = SynDownReportService.getInstance();
        // Only the exact string "true" deletes; null or any other value takes the re-download
        // path.
        if("true".equals(isDelete)){
        	service.deleteReportInfo(reportInfo);
        }else{
            
            service.updateTask(reportInfo);
            
            TRpSynDownFileInf fileInfo = new TRpSynDownFileInf();
            fileInfo.setFileId(reportInfo.getFileId());
            fileInfo.setIsFinish("0");
            fileInfo.setServerName(serverName);
            // The URL is the configured report.down.url followed by the file id and an extension.
            // A suffix of exactly "JPEG" maps to ".zip"; any other suffix is used as is, so "pdf"
            // with id "F1" gives base + "F1.pdf".
            fileInfo.setReportUrl(ReportConfigUtils.getConfiguration().getString("report.down.url")
                + reportInfo.getFileId() + ("JPEG".equals(reportInfo.getReportSuffix()) ? ".zip" : "." + reportInfo.getReportSuffix()));
            fileInfo.setCreateTime(DateFormatUtils.formatDefault());
            service.createFileRecord(reportInfo, fileInfo);
        }

    }
    
    @Override
    public void afterProc(OperationContext context) throws CommonException {
        
    }

}
