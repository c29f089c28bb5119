package com.melvavio.ebank.business.common;

import com.melvavio.ebank.framework.exceptions.CommonException;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * The signed-in teller: kept in the HTTP session under {@link #KEY_GLOBAL_INFO} and made the
 * current instance of the thread that serves a request.
 */
public class GlobalInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String KEY_GLOBAL_INFO = "GLOBAL_INFO";

	private static final Logger bizLog = Logger.getLogger("bizlog");

	private static final ThreadLocal<GlobalInfo> CURRENT = new ThreadLocal<GlobalInfo>();

	private final String tlrno;

	private final String brcode;

	private String brName;

	private final Date txnDate;

	public GlobalInfo(String tlrno, String brcode, Date txnDate) {
		this.tlrno = tlrno;
		this.brcode = brcode;
		this.txnDate = txnDate;
	}

	public static GlobalInfo getCurrentInstance() throws CommonException {
		GlobalInfo info = CURRENT.get();
		if (info == null) {
			throw new CommonException("no signed-in teller");
		}
		return info;
	}

	public static GlobalInfo getCurrentInstanceWithoutException() {
		return CURRENT.get();
	}

	/**
	 * Makes the instance current for the running thread; null clears it.
	 */
	public static void setCurrentInstance(GlobalInfo info) {
		if (info == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(info);
		}
	}

	public String getTlrno() {
		return tlrno;
	}

	public String getBrcode() {
		return brcode;
	}

	public String getBrno() {
		return brcode;
	}

	public String getBrName() {
		return brName;
	}

	public void setBrName(String brName) {
		this.brName = brName;
	}

	public Date getTxnDate() {
		return txnDate;
	}

	public java.sql.Date getTxdate() {
		return new java.sql.Date(txnDate.getTime());
	}

	/**
	 * Writes a business log line for this teller.
	 */
	public void addBizLog(String key, String[] args) {
		StringBuilder line = new StringBuilder(key);
		if (args != null) {
			for (String arg : args) {
				line.append(' ').append(arg);
			}
		}
		bizLog.info(line);
	}
}
