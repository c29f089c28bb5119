/*
 * Serializable bean holding a brno, the last updating tlrno and a last update date as strings,
 * along with an id. It has only getters and setters.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpBctlRelLog implements Serializable{
	private String id;
	private String brno;
	private String lastUpdateTlrno;
	/**
	 * The date is kept as text, so its format is up to the code that sets it.
	 */
	private String lastUpdateDate;

	public TRpBctlRelLog(){
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBrno() {
		return brno;
	}

	public void setBrno(String brno) {
		this.brno = brno;
	}

	public String getLastUpdateTlrno() {
		return lastUpdateTlrno;
	}

	public void setLastUpdateTlrno(String lastUpdateTlrno) {
		this.lastUpdateTlrno = lastUpdateTlrno;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
}
