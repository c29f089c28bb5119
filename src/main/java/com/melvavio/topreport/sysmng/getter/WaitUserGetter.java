/*
 * Lists the tellers who have no role yet, as a single-page query result. getData loads the
 * distinct teller numbers found in TlrRoleRel and all TlrInfo rows. It then strips from the full
 * list every teller whose number is among them. call fills the inherited result through ResultMng
 * and fixes the total page count at 1. It converts CommonException and other non-application
 * exceptions to AppException.
 */
package com.melvavio.topreport.sysmng.getter;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.Result;
import com.melvavio.commquery.result.ResultMng;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.entity.data.mng.TlrInfo;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;

import java.util.List;

@SuppressWarnings("unchecked")
public class WaitUserGetter extends BaseGetter {

	public Result call() throws AppException {
		List pageResult = null;
		try {
			pageResult = getData();
			ResultMng.fillResultByList(getCommonQueryBean(),
					getCommQueryServletRequest(), pageResult, this.getResult());
			this.result.setContent(pageResult);
			result.getPage().setTotalPage(1);
			this.result.init();
		} catch (CommonException ce) {
			throw new AppException(Module.SYSTEM_MODULE,
					Rescode.DEFAULT_RESCODE, ce.getMessage());
		} catch (AppException ne) {
			throw ne;
		} catch (Exception ex) {
			throw new AppException(Module.SYSTEM_MODULE, Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
		}
		return this.result;
	}

	private List getData() throws CommonException {
		getResult().getPage().getCurrentPage();
		getResult().getPage().getEveryPage();

		this.getCommQueryServletRequest().getParameter("roleId");
		
		StringBuffer hql = new StringBuffer(
				"select distinct tlrno from TlrRoleRel");
        // Selecting one column returns bare teller numbers, and distinct keeps a teller with
        // several roles from appearing more than once.
        List tlrlist = ROOTDAOUtils.getROOTDAO().queryByQL2List(hql.toString());
		
        hql = new StringBuffer(
		"select t from TlrInfo t");
        List alllist = ROOTDAOUtils.getROOTDAO().queryByQL2List(hql.toString());
        
        // drop tellers that already have a role; advance only when nothing was removed
        List waitList = alllist;
        int i = 0;
        while(i < waitList.size()){
        	boolean flag = true;
        	TlrInfo tlrInfo = (TlrInfo) waitList.get(i);
            for(int j=0; j< tlrlist.size(); j++){
            	// Both sides are compared as strings. With tellers A, B and C where A and C have
            	// roles, A is removed at i=0, B moves to index 0 and is kept, so i becomes 1. C
            	// then sits at index 1 and is removed, leaving only B.
            	if(tlrInfo.getTlrno().toString().equals(tlrlist.get(j).toString())){
            		waitList.remove(i);
            		flag = false;
            		break;
            	}
            }
            // i moves only after a kept element, so the element that shifts into a removed slot is
            // still checked.
            if(flag)
				i++;
        }

		return waitList;
	}
}
