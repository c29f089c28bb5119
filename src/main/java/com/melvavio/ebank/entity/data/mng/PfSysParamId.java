/*
 * Composite key of a system parameter, made of paramId and magicId and compared by value.
 */
package com.melvavio.ebank.entity.data.mng;

import java.io.Serializable;

public class PfSysParamId implements Serializable{
	private String magicId;
	private String paramId;

	public PfSysParamId(){
		
	}

	public String getMagicId() {
		return magicId;
	}

	public void setMagicId(String magicId) {
		this.magicId = magicId;
	}

	public String getParamId() {
		return paramId;
	}

	public void setParamId(String paramId) {
		this.paramId = paramId;
	}

	/**
	 * Compares both parts through String.valueOf, so two null parts count as equal.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof PfSysParamId)) {
			return false;
		}
		PfSysParamId that = (PfSysParamId) other;
		return String.valueOf(magicId).equals(String.valueOf(that.magicId))
				&& String.valueOf(paramId).equals(String.valueOf(that.paramId));
	}

	/**
	 * Hashes the same String.valueOf forms, so equal keys hash alike: 31 times the magicId hash
	 * plus the paramId hash.
	 */
	public int hashCode() {
		return String.valueOf(magicId).hashCode() * 31 + String.valueOf(paramId).hashCode();
	}
}
