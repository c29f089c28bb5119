/*
 * Describes one user group: its Integer id, its name, its status and flags, its effect and expire
 * dates, and its create date. Every field except the id is a string.
 */
package com.melvavio.ebank.entity.data.mng;

import java.io.Serializable;

public class RoleInfo implements Serializable{
	/**
	 * TlrRoleRel and RoleFuncRel rows refer to this key through roleId, and RoleMngApplyOperation
	 * deletes by it.
	 */
	private Integer id;
	private String roleName;
	private String roleList;
	private String status;
	private String statusModFlag;
	/**
	 * The effect and expire dates are plain strings, and nothing in the class checks their form.
	 */
	private String effectDate;
	private String expireDate;
	private String brclass;
	private String misc;
	private String miscflgs;
	private String st;
	private String isLock;
	/**
	 * RoleMngApplyOperation stamps this from DateUtil.get14Date() when a group is inserted, while
	 * an update keeps whatever the caller sent.
	 */
	private String createDate;

	/**
	 * The no-argument constructor lets an object be built empty and then filled through its
	 * setters.
	 */
	public RoleInfo(){
		
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleList() {
		return roleList;
	}

	public void setRoleList(String roleList) {
		this.roleList = roleList;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusModFlag() {
		return statusModFlag;
	}

	public void setStatusModFlag(String statusModFlag) {
		this.statusModFlag = statusModFlag;
	}

	public String getEffectDate() {
		return effectDate;
	}

	public void setEffectDate(String effectDate) {
		this.effectDate = effectDate;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getBrclass() {
		return brclass;
	}

	public void setBrclass(String brclass) {
		this.brclass = brclass;
	}

	public String getMisc() {
		return misc;
	}

	public void setMisc(String misc) {
		this.misc = misc;
	}

	public String getMiscflgs() {
		return miscflgs;
	}

	public void setMiscflgs(String miscflgs) {
		this.miscflgs = miscflgs;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getIsLock() {
		return isLock;
	}

	public void setIsLock(String isLock) {
		this.isLock = isLock;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
