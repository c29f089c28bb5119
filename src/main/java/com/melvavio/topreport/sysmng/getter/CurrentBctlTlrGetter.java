/*
 * Returns the TlrInfo records of the tellers linked to the branch named by the request's brno
 * parameter, as a single-page query result. call fills the inherited result through ResultMng,
 * sets the content and fixes the total page count at 1. It wraps CommonException and other
 * non-application exceptions in AppException.
 */
package com.melvavio.topreport.sysmng.getter;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.Result;
import com.melvavio.commquery.result.ResultMng;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.entity.data.mng.TlrBctlRel;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class CurrentBctlTlrGetter extends BaseGetter {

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

		String brno = this.getCommQueryServletRequest().getParameter("brno");

		StringBuffer hql = new StringBuffer(
				"select t from TlrBctlRel t where t.brNo= ?");
        // Each link row carries one teller number, and the loop below turns each number into its
        // TlrInfo with a separate query.
        List tlrbctllist = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find(hql.toString(), brno);
		StringBuffer hql2 = null;
		List tlrList = new ArrayList();
		for(int i=0; i< tlrbctllist.size(); i++){
			TlrBctlRel tlrBctlRel = (TlrBctlRel) tlrbctllist.get(i);
			hql2 = new StringBuffer(
					"select t from TlrInfo t where t.tlrno= ?");
			List tlr = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find(hql2.toString(), tlrBctlRel.getTlrNo());
			// Links whose teller number has no TlrInfo are skipped, so the list can be shorter
			// than the link list. Two links with the same number add that teller twice.
			if(tlr.size() > 0){
				tlrList.add(tlr.get(0));
			}
		}
		return tlrList;
	}
}
