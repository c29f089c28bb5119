/*
 * Gives the ROOTDAO bean, looked up by its type, and a new TlrInfoDAO on each call.
 */
package com.melvavio.ebank.entity.dao.mng;

import com.melvavio.ebank.framework.util.ApplicationContextUtils;

public class ROOTDAOUtils {

	public static ROOTDAO getROOTDAO() {
		return ApplicationContextUtils.getContext().getBean(ROOTDAO.class);
	}

	public static TlrInfoDAO getTlrInfoDAO() {
		return new TlrInfoDAO();
	}
}
