/*
 * A periodic job that passes the time of its previous run to TimeOutFileOperation. The static
 * timestamp is set at class load and replaced after each work call. Every call therefore covers
 * the span since the last one, and all instances share that timestamp.
 */
package com.melvavio.topreport.common;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.topreport.adhoc.utils.DateFormatUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TimeOutFileJob {
    
    public TimeOutFileJob(){
        log.info("TimeOutFileJob init .");
    }
    
    private static String currenTime;
    private static Log log = LogFactory.getLog(TimeOutFileJob.class);
    
    static {
        currenTime = DateFormatUtils.formatDefault();
    }
    
    public void work(){
        // When the stored time is empty, the call only records the current time and skips the
        // operation.
        if(StringUtils.isEmpty(currenTime)){
            currenTime = DateFormatUtils.formatDefault();
            return;
        }
        log.info("*******Start time out file job");
        OperationContext context = new OperationContext();
        context.setAttribute("CURRENTTIME", currenTime);
        try {
            OPCaller.call("TimeOutFileOperation", context);
        } catch (CommonException e) {
            log.error(e);
        }
        // The timestamp is reset even when the operation failed, so the failed span is not passed
        // again on the next call.
        currenTime = DateFormatUtils.formatDefault();
        log.info("*******End time out file job");
    }

}
