/*
 * Serializable bean pairing branch fields (brno, brname) with user fields (tlrno, tlrName) and the
 * last update's date, tlrno and name. Unlike the other beans here it has no id property. Every
 * value is a string stored and returned exactly as set.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpBranchUserView implements Serializable{
	/**
	 * With no id field, code that needs to tell two instances apart has to compare these string
	 * values.
	 */
	private String brno;
	private String brname;
	/**
	 * Kept as a string, so sorting by it is only correct when every value shares one text format.
	 */
	private String lastUpdateDate;
	private String lastUpdateTlrno;
	private String lastUpdateTlrName;
	private String tlrno;
	private String tlrName;

	public TRpBranchUserView(){
		
	}

	public String getBrno() {
		return brno;
	}

	public void setBrno(String brno) {
		this.brno = brno;
	}

	public String getBrname() {
		return brname;
	}

	public void setBrname(String brname) {
		this.brname = brname;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public String getLastUpdateTlrno() {
		return lastUpdateTlrno;
	}

	public void setLastUpdateTlrno(String lastUpdateTlrno) {
		this.lastUpdateTlrno = lastUpdateTlrno;
	}

	public String getLastUpdateTlrName() {
		return lastUpdateTlrName;
	}

	public void setLastUpdateTlrName(String lastUpdateTlrName) {
		this.lastUpdateTlrName = lastUpdateTlrName;
	}

	public String getTlrno() {
		return tlrno;
	}

	public void setTlrno(String tlrno) {
		this.tlrno = tlrno;
	}

	public String getTlrName() {
		return tlrName;
	}

	public void setTlrName(String tlrName) {
		this.tlrName = tlrName;
	}
}
