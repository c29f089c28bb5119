/*
 * Returns the role id of the teller in the current session, taken from the first TlrRoleRel row
 * for that teller.
 */
package com.melvavio.topreport.sysmng.getter;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.entity.data.mng.TlrRoleRel;
import com.melvavio.ebank.framework.exceptions.CommonException;

import java.util.Iterator;

public class GetCurrentRoleId {
	
	/**
	 * Returns 0 when the teller has no role link, and also when the query throws CommonException,
	 * which is only printed. Callers cannot tell these cases from a real role 0.
	 */
	public static int getRoleId(){
		int roleid = 0;
		try {
			String tlrno = GlobalInfo.getCurrentInstance().getTlrno();
			StringBuffer hql = new StringBuffer("select trr from TlrRoleRel trr where trr.tlrno='"+tlrno+"'");
			Iterator iterator = ROOTDAOUtils.getROOTDAO().createQuery(hql.toString());
			if(iterator.hasNext()){
				TlrRoleRel tlrRoleRel= (TlrRoleRel)iterator.next();
				roleid = tlrRoleRel.getRoleId();
			}
		} catch (CommonException e) {
			e.printStackTrace();
		}
		return roleid;
	}
}
