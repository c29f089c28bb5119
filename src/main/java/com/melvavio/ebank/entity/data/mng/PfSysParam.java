/*
 * Holds one system parameter: a composite key in PfSysParamId, made of the group (paramId) and the
 * key (magicId), and its text value.
 */
package com.melvavio.ebank.entity.data.mng;

import java.io.Serializable;

public class PfSysParam implements Serializable{
	private PfSysParamId id;
	private String paramValueTx;

	public PfSysParam(){
		
	}

	public PfSysParamId getId() {
		return id;
	}

	public void setId(PfSysParamId id) {
		this.id = id;
	}

	public String getParamValueTx() {
		return paramValueTx;
	}

	public void setParamValueTx(String paramValueTx) {
		this.paramValueTx = paramValueTx;
	}
}
