/*
 * Persists timed report records and download records through the shared ROOTDAO; the instance is
 * obtained from the application context by class name.
 */
package com.melvavio.topreport.reportmng.scheduler.service;

import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.entity.TRpDownInfo;
import com.melvavio.topreport.entity.TRpTimeReportInfo;

import java.util.List;

public class TimeReportInfoService {
	protected TimeReportInfoService() {
	}

	public static synchronized TimeReportInfoService getInstance() {
		return (TimeReportInfoService) ApplicationContextUtils
				.getBean(TimeReportInfoService.class.getName());
	}
	
	public void insert(TRpTimeReportInfo timeReportInfo) throws CommonException {
		ROOTDAO rootDao = ROOTDAOUtils.getROOTDAO();
		rootDao.save(timeReportInfo);
	}
	
	public void delete(TRpTimeReportInfo timeReportInfo) throws CommonException {
		ROOTDAO rootDao = ROOTDAOUtils.getROOTDAO();
		rootDao.delete(timeReportInfo);
	}
	
	public TRpTimeReportInfo getTRpTimeReportInfoById(String id) throws CommonException {
		ROOTDAO rootDao = ROOTDAOUtils.getROOTDAO();
		// Loads every TRpTimeReportInfo row and picks the match in memory; a null id, a null list
		// or no match returns null.
		List<TRpTimeReportInfo> list = rootDao.queryByQL2List(" from TRpTimeReportInfo report");
		if (list != null && id != null) {
			for (TRpTimeReportInfo report : list) {
				if (report != null && id.equals(report.getId())) {
					return report;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * A null list saves nothing.
	 */
	public void addDownRecord(List<TRpDownInfo> downInfos) throws CommonException {
		ROOTDAO rootDao = ROOTDAOUtils.getROOTDAO();
		
		if (downInfos != null) {
			// Null entries are skipped, and each remaining entry is saved in its own call, in list
			// order.
			for(TRpDownInfo obj: downInfos) {
				if (obj != null) {
					rootDao.save(obj);
				}
			}
		}
	}
}
