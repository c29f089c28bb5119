/*
 * Ties the report services to the web application's lifecycle. On start it registers the
 * connection pools and then reloads the download tasks for this server. On stop it shuts down the
 * scheduler, then the proxool pools, then the file thread pool. Failures of the scheduler shutdown
 * and the task reload are logged, not propagated.
 */
package com.melvavio.topreport.common;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.topreport.reportmng.download.service.SynDownReportService;
import com.melvavio.topreport.reportmng.scheduler.mng.TimeTaskScheduler;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.quartz.SchedulerException;

public class TopConectionPoolListener implements ServletContextListener{
    
    private static final Log log = LogFactory.getLog(TopConectionPoolListener.class);


	public void contextDestroyed(ServletContextEvent context) {
	    log.info("shutdown Scheduler staring");
	    try {
            TimeTaskScheduler.getInstance().shutdown();
        } catch (SchedulerException e) {
            log.error(e);
        }catch (Exception e) {
            log.error(e);
        }
        log.info("shutdown Scheduler end");
	    log.info("shutdown proxool pool staring");
	    ProxoolFacade.shutdown();
	    log.info("shutdown proxool pool end");
	    FileThreadPoolUtil.shutdown();
	    try {
            // Holds context shutdown for five seconds after the pools are closed.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
           log.error(e);
        }
	}

	public void contextInitialized(ServletContextEvent context) {
	    log.info("init topConnection Factory start");
	    TopConnectionFactory.init();
	    log.info("init topConnection Factory end");
	    
	    log.info("reload task staring");
	    try {
            // Runs after TopConnectionFactory.init. A CommonException is logged and startup
            // carries on.
            SynDownReportService.getInstance().reloadTaskByServerName();
        } catch (CommonException e) {
            log.error("reload task fail :",e);
        }
	    log.info("reload task end");
	}

}
