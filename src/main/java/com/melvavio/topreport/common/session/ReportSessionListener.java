/*
 * Keeps the shared ReportSessionContext in step with the servlet container: each session the
 * container creates is added to it, and each destroyed session is removed from it.
 */
package com.melvavio.topreport.common.session;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * <p>Description:取用户session工具类 (被系统调用)</p>
 */

public class ReportSessionListener implements HttpSessionListener {

	private ReportSessionContext reportSessionContext;
	
	public ReportSessionListener(){
		// The context is fetched once, at construction, so both callbacks work on the same
		// instance.
		this.reportSessionContext = ReportSessionContext.getInstance();
	}
	
	public void sessionCreated(HttpSessionEvent httpSessionEvent) {
		reportSessionContext.addSession(httpSessionEvent.getSession());
	}

	public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
		HttpSession session = httpSessionEvent.getSession();
        reportSessionContext.delSession(session);

	}

}
