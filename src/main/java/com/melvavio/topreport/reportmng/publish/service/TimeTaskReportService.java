/*
 * Reads, creates, updates and deletes TRpTimeTaskReport rows through the ROOTDAO, keyed by id or
 * by the timeTaskId, reportId and reportVersion fields. Lookups run HQL with positional parameters
 * on the Hibernate template; writes pass the entity to the DAO. isExistReport answers in the
 * reverse sense of its name, as its comment states.
 */
package com.melvavio.topreport.reportmng.publish.service;

import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.entity.TRpTimeTaskReport;

import java.util.List;

/**
 * Service for TRpTimeTaskReport
 * 
 */
public class TimeTaskReportService {
	
	public static synchronized TimeTaskReportService getInstance() {
		return (TimeTaskReportService) ApplicationContextUtils
				.getBean(TimeTaskReportService.class.getName());
	}
		
	/**
	 * Returns the first row whose id matches, or null when none do.
	 */
	public TRpTimeTaskReport getTimeTaskReportById(String id) 
	throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		String hql = " from TRpTimeTaskReport publish where publish.id = ?";
		List<TRpTimeTaskReport> list = (List<TRpTimeTaskReport>) rootdao.getHibernateTemplate().find(hql, id);
		if(list != null && !list.isEmpty()){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	public void deleteTimeTaskReportById(String id)
	throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		// Every row the query finds with this id is removed, not just one entity instance.
		String hql = " from TRpTimeTaskReport  where id = ?";
		// The matching rows are loaded first and the resulting list is passed to deleteAll, so
		// deletion works on loaded entities rather than through an HQL delete statement.
		rootdao.getHibernateTemplate().deleteAll(rootdao.getHibernateTemplate().find(hql, id));
	}
	
	
	public List<TRpTimeTaskReport> getTimeTaskReportList(String timeTaskId) 
	throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		// All reports for the given task id come back, in no set order.
		String hql = " from TRpTimeTaskReport publish where publish.timeTaskId = ?";
		return (List<TRpTimeTaskReport>) rootdao.getHibernateTemplate().find(hql, timeTaskId);
	}
	
	/**
	 * Returns true when no report with the given task id, report id and version exists yet,
	 * false when one is already present.
	 */
	public boolean isExistReport(String timeTaskId,String reportId,String reportVersion) 
	throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		// The three placeholders bind in order to timeTaskId, reportId and reportVersion; only the
		// first is written with the alias, the others still refer to the same entity.
		String hql = " from TRpTimeTaskReport publish where publish.timeTaskId = ? and reportId=? and reportVersion=?";
		List<TRpTimeTaskReport> list = (List<TRpTimeTaskReport>) rootdao.getHibernateTemplate().find(hql, timeTaskId, reportId, reportVersion);
		// For example, if one row already exists for task T, report R and version 1, a call with
		// those values returns false; with no such row it returns true.
		if(list != null && list.size()>0) {
			return false;
		}
		return true;
	}
		
	public void createTimeTaskReport(TRpTimeTaskReport report) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		rootdao.save(report);
	}
	
	public void updateTimeTaskReport(TRpTimeTaskReport report) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		rootdao.saveOrUpdate(report);
	}
	
	/**
	 * Removes the given entity instance, whereas deleteTimeTaskReportById queries by id first.
	 */
	public void deleteTimeTaskReport(TRpTimeTaskReport report) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		rootdao.delete(report);
	}
}
