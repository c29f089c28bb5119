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
		
	public TRpTimeTaskReport getTimeTaskReportById(String id) 
	throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		// First match or null when the id is unknown.
		String hql = new StringBuilder(" from TRpTimeTaskReport publish where publish.id = '").append(escapeLiteral(id)).append("'").toString();
		List<TRpTimeTaskReport> list = rootdao.queryByQL2List(hql);
		if(list != null && !list.isEmpty()){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	public void deleteTimeTaskReportById(String id)
	throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		// The HQL string is handed to delete, so every row with this id is removed, not just one
		// entity instance.
		String hql = new StringBuilder(" from TRpTimeTaskReport  where id = '").append(escapeLiteral(id)).append("'").toString();
		rootdao.delete(hql);
	}
	
	
	public List<TRpTimeTaskReport> getTimeTaskReportList(String timeTaskId) 
	throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		String hql = new StringBuilder(" from TRpTimeTaskReport publish where publish.timeTaskId = '").append(escapeLiteral(timeTaskId)).append("'").toString();
		List<TRpTimeTaskReport> list = rootdao.queryByQL2List(hql);
		return list;
	}
	
	/**
	 * Returns true when no report with the given task id, report id and version exists yet,
	 * false when one is already present.
	 */
	public boolean isExistReport(String timeTaskId,String reportId,String reportVersion) 
	throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		// The unqualified reportId and reportVersion resolve against the single entity in the
		// query, so all three conditions apply to the same row.
		String hql = new StringBuilder(" from TRpTimeTaskReport publish where publish.timeTaskId = '").append(escapeLiteral(timeTaskId)).append("' and reportId='").append(escapeLiteral(reportId)).append("' and reportVersion='").append(escapeLiteral(reportVersion)).append("'").toString();
		List<TRpTimeTaskReport> list = rootdao.queryByQL2List(hql);
		// Any match at all gives false, including duplicates.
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
	
	public void deleteTimeTaskReport(TRpTimeTaskReport report) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		rootdao.delete(report);
	}
	
	/**
	 * Doubles single quotes so a value with a quote cannot close the HQL literal early; null
	 * passes through.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
