/*
 * STAND-IN for the framework's sign-in, which is not part of this program: it signs every new
 * session in as the teller signin.tlrno of branch signin.brcode (topreport.properties, or JVM
 * system properties of the same names), with no password check.
 */
package com.melvavio.ebank.framework.web.signin;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.entity.data.mng.Bctl;
import com.melvavio.topreport.common.ReportConfigUtils;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Puts a GlobalInfo into each session that has none, and makes the session's GlobalInfo the
 * current instance while the request runs.
 */
public class SignInStandInFilter implements Filter {

	public void init(FilterConfig config) {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpSession session = ((HttpServletRequest) request).getSession();
		GlobalInfo info = (GlobalInfo) session.getAttribute(GlobalInfo.KEY_GLOBAL_INFO);
		if (info == null) {
			info = new GlobalInfo(setting("signin.tlrno"), setting("signin.brcode"), new Date());
			try {
				Bctl branch = (Bctl) ROOTDAOUtils.getROOTDAO().query(Bctl.class, info.getBrcode());
				info.setBrName(branch == null ? null : branch.getBrname());
			} catch (Exception e) {
				throw new ServletException(e);
			}
			session.setAttribute(GlobalInfo.KEY_GLOBAL_INFO, info);
		}
		GlobalInfo.setCurrentInstance(info);
		try {
			chain.doFilter(request, response);
		} finally {
			GlobalInfo.setCurrentInstance(null);
		}
	}

	private static String setting(String key) {
		return System.getProperty(key, ReportConfigUtils.getConfiguration().getString(key));
	}

	public void destroy() {
	}
}
