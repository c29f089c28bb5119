/*
 * Loads one teller by tlrno through ROOTDAO.query; a tlrno with no row gives null.
 */
package com.melvavio.ebank.entity.dao.mng;

import com.melvavio.ebank.entity.data.mng.TlrInfo;
import com.melvavio.ebank.framework.exceptions.CommonException;

/**
 * Reads tellers.
 */
public class TlrInfoDAO {

	public TlrInfo query(String tlrno) throws CommonException {
		return (TlrInfo) ROOTDAOUtils.getROOTDAO().query(TlrInfo.class, tlrno);
	}
}
