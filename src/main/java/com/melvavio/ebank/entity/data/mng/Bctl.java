/*
 * Holds a branch number and its name as a serializable bean with a no-argument constructor and
 * plain accessors.
 */
package com.melvavio.ebank.entity.data.mng;

import java.io.Serializable;

public class Bctl implements Serializable{
	private String brno;
	private String brname;

	public Bctl(){
		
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
}
