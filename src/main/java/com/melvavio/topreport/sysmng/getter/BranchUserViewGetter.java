/*
 * Builds one display row for each teller linked to the branch named by the request's brno
 * parameter, and returns the rows as a single-page query result. call runs getData, hands the list
 * to ResultMng to fill the inherited result, and turns failures into AppException. getData first
 * loads the branch, the branch's teller links, the first matching log row and the teller named in
 * that log. It then copies the branch name and the last-update details into every row and adds
 * each teller's own name.
 */
package com.melvavio.topreport.sysmng.getter;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.Result;
import com.melvavio.commquery.result.ResultMng;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.entity.data.mng.Bctl;
import com.melvavio.ebank.entity.data.mng.TlrBctlRel;
import com.melvavio.ebank.entity.data.mng.TlrInfo;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpBctlRelLog;
import com.melvavio.topreport.entity.TRpBranchUserView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class BranchUserViewGetter extends BaseGetter {

	/**
	 * An AppException from below is rethrown as it is, while CommonException and any other
	 * exception become an AppException with the system module and default code. The total page
	 * count is always set to 1, whatever the length of the list.
	 */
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
		StringBuffer bctlhql = new StringBuffer(
				"select t from Bctl t where t.brno= ?");
		List bctllist = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find(bctlhql.toString(), brno);
		// If no branch matches, a fresh Bctl is kept, so the later getBrname calls work on an
		// unset object instead of null.
		Bctl bctl = new Bctl();
		if(bctllist.size() > 0){
			bctl = (Bctl) bctllist.get(0);
		}
		this.getCommQueryServletRequest().getParameter(
				"brname");
		
		StringBuffer hql = new StringBuffer(
				"select t from TlrBctlRel t where t.brNo= ?");
		final List tlrbctllist = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find(hql.toString(), brno);
		
		StringBuffer hql2 = new StringBuffer(
		"select t from TRpTlrBctlRelLog t where t.brno= ?");

		List loglist = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find(hql2.toString(), brno);
		// Only the first log row is used; with no log row, the last-update fields of every row
		// come from an unset TRpBctlRelLog.
		TRpBctlRelLog log = new TRpBctlRelLog();
		if(loglist.size()>0){
			log = (TRpBctlRelLog) loglist.get(0);
		}
		
		// Finds the teller named in the log, whose name becomes the shared last-update name on all
		// rows.
		StringBuffer hql3 = new StringBuffer(
		"select t from TlrInfo t where t.tlrno= '" + log.getLastUpdateTlrno() + "'");
		final List tlr = ROOTDAOUtils.getROOTDAO().queryByQL2List(hql3.toString());
		TlrInfo tlrInfo = new TlrInfo();
		if(tlr.size() > 0){
			tlrInfo = (TlrInfo) tlr.get(0);
		}
		List tlrList = new ArrayList();
		// Rows differ only in teller number and name. For example, three links for branch B give
		// three rows that all carry B's name and the same last-update data.
		for(int i=0; i< tlrbctllist.size(); i++){
			TRpBranchUserView br = new TRpBranchUserView();
			TlrBctlRel tlrBctlRel = (TlrBctlRel) tlrbctllist.get(i);
			br.setBrno(brno);
			br.setBrname(bctl.getBrname());
			br.setLastUpdateDate(log.getLastUpdateDate());
			br.setLastUpdateTlrno(log.getLastUpdateTlrno());
			br.setLastUpdateTlrName(tlrInfo.getTlrName());
			br.setTlrno(tlrBctlRel.getTlrNo());
			
			StringBuffer userHql = new StringBuffer(
					"select t from TlrInfo t where t.tlrno= ?");
			// One TlrInfo query runs per link, so n links cost n extra queries.
			List l = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find(userHql.toString(), tlrBctlRel.getTlrNo());
			TlrInfo tlrInfo2 = new TlrInfo();
			// A link whose teller number has no TlrInfo still yields a row, with tlrName left
			// unset.
			if(l.size() > 0){
				tlrInfo2 = (TlrInfo) l.get(0);
				br.setTlrName(tlrInfo2.getTlrName());
			}
			
			tlrList.add(br);
		}
		return tlrList;
	}
}
