/*
 * Serializable bean holding a tlrno, a tlrName and a password as strings, through plain accessors
 * that store and return exactly what was set.
 */
package com.melvavio.ebank.entity.data.mng;

import java.io.Serializable;

public class TlrInfo implements Serializable{
	private String tlrno;
	private String tlrName;
	private String password;

	public TlrInfo(){
		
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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
