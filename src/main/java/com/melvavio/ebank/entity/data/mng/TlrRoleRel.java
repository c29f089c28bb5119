/*
 * Serializable bean linking a tlrno to a roleId under its own id, through plain accessors; roleId
 * is a boxed Integer, so it stays null until set.
 */
package com.melvavio.ebank.entity.data.mng;

import java.io.Serializable;

public class TlrRoleRel implements Serializable{
	private String id;
	private Integer roleId;
	private String tlrno;

	public TlrRoleRel(){
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	public String getTlrno() {
		return tlrno;
	}

	public void setTlrno(String tlrno) {
		this.tlrno = tlrno;
	}
}
