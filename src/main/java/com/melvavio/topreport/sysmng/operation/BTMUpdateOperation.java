/*
 * Applies a batch of teller–branch relation changes taken from the operation context, then
 * replaces the branch's change-log row. execute reads the IN_DELET and IN_INSERT lists of
 * TlrBctlRel beans and a "brno" string. It removes each deleted pair, saves each inserted bean,
 * and writes a log entry naming the current teller and time, all through one ROOTDAO. beforeProc
 * and afterProc do nothing.
 */
package com.melvavio.topreport.sysmng.operation;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.entity.data.mng.TlrBctlRel;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.topreport.entity.TRpBctlRelLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BTMUpdateOperation extends BaseOperation {

	public static final String ID = "BTMUpdateOperation";
	public static final String IN_INSERT = "IN_INSERT";
	public static final String IN_UPDATE = "IN_UPDATE";
	public static final String IN_DELET = "IN_DELET";

	@Override
	public void afterProc(OperationContext context) throws CommonException {

	}

	@Override
	public void beforeProc(OperationContext context) throws CommonException {

	}

	@Override
	public void execute(OperationContext context) throws CommonException {

		// Both lists must be present in the context, because a null list fails in the for-each
		// loops below.
		List insertList = (List) context.getAttribute(IN_INSERT);
		List deletList = (List) context.getAttribute(IN_DELET);
		String brno = (String)context.getAttribute("brno");

		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

		// Deletes run before inserts, so a pair that appears in both lists ends up present. Each
		// bulk delete removes every row matching that tlrNo and brNo.
		for (Object o : deletList) {
			TlrBctlRel bean = (TlrBctlRel) o;
			rootdao.getHibernateTemplate().bulkUpdate("delete from TlrBctlRel where tlrNo = ? and brNo = ?", bean.getTlrNo(), bean.getBrNo());
		}

		for (Object o : insertList) {
			TlrBctlRel bean = (TlrBctlRel) o;
			rootdao.save(bean);
		}
		//查看表中是否相同的brno未更新
		Iterator iterator = rootdao.getHibernateTemplate().find("select t from TRpTlrBctlRelLog t where t.brno= ?", brno).iterator();
		
		// Only the first log row found for brno is deleted, and the new entry below takes its
		// place.
		if(iterator.hasNext()){
			TRpBctlRelLog tlrBctlRelLog = (TRpBctlRelLog)iterator.next();
			rootdao.delete(tlrBctlRelLog);
		}
		
		//保存记录到表中
		TRpBctlRelLog tlrBctlRelLog = new TRpBctlRelLog();
		
		tlrBctlRelLog.setLastUpdateTlrno(GlobalInfo.getCurrentInstance().getTlrno());
		tlrBctlRelLog.setBrno((brno));
		
		
		// Gives a fourteen-digit stamp from the year down to the seconds.
		SimpleDateFormat dataFormat=new SimpleDateFormat("yyyyMMddHHmmss");
		String upTime=dataFormat.format(new Date());
		tlrBctlRelLog.setLastUpdateDate(upTime);
		
		rootdao.saveOrUpdate(tlrBctlRelLog);
	}
}
