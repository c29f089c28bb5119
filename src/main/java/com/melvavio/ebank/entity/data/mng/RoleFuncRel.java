/*
 * Grants one function, funcid, to one user group; roleId holds the RoleInfo id, and id is the
 * row's own string key.
 */
package com.melvavio.ebank.entity.data.mng;

import java.io.Serializable;

public class RoleFuncRel implements Serializable{
	private String id;
	private Integer roleId;
	private String funcid;

	public RoleFuncRel(){
		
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

	public String getFuncid() {
		return funcid;
	}

	public void setFuncid(String funcid) {
		this.funcid = funcid;
	}
}
