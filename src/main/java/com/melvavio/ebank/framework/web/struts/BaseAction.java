package com.melvavio.ebank.framework.web.struts;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.Action;

/**
 * Base of the application's Struts actions.
 */
public class BaseAction extends Action {

	/**
	 * Prepares the request: its parameters are read as UTF-8.
	 */
	protected void init(HttpServletRequest request) throws Exception {
		if (request.getCharacterEncoding() == null) {
			request.setCharacterEncoding("UTF-8");
		}
	}

	/**
	 * @return the attribute of the request's session, null without a session
	 */
	protected Object getSessionObject(HttpServletRequest request, String key) {
		return request.getSession(false) == null ? null : request.getSession(false).getAttribute(key);
	}
}
