/*
 * Serializable bean pairing a tlrNo with a brNo under its own id, through plain accessors; nothing
 * here stops two instances from holding the same pair.
 */
package com.melvavio.ebank.entity.data.mng;

import java.io.Serializable;

public class TlrBctlRel implements Serializable{
	private String id;
	private String brNo;
	private String tlrNo;

	public TlrBctlRel(){
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBrNo() {
		return brNo;
	}

	public void setBrNo(String brNo) {
		this.brNo = brNo;
	}

	public String getTlrNo() {
		return tlrNo;
	}

	public void setTlrNo(String tlrNo) {
		this.tlrNo = tlrNo;
	}
}
