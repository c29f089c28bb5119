/*
 * Data access for timed task jobs and their linked reports, through the shared ROOTDAO and HQLDAO.
 * Jobs are inserted, updated, looked up by job number, and deleted either as entities or by id.
 * Deleting a job entity also removes every report whose time task id matches that job. list runs a
 * caller-supplied HQL query one page at a time, and the instance comes from the application
 * context by class name.
 */
package com.melvavio.topreport.reportmng.scheduler.service;

import com.melvavio.ebank.business.common.DAOUtils;
import com.melvavio.ebank.business.common.PageQueryCondition;
import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.orm.HQLDAO;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.entity.TRpTimeTaskJob;
import com.melvavio.topreport.entity.TRpTimeTaskReport;

import java.util.List;

public class TimedTaskService {
	
	private static TimedTaskService single = null;

	protected TimedTaskService() {
	}

	public static synchronized TimedTaskService getInstance() {
		return (TimedTaskService) ApplicationContextUtils
				.getBean(TimedTaskService.class.getName());
	}

	public void insert(TRpTimeTaskJob timeTaskJob) throws CommonException {
		ROOTDAO rootDao = ROOTDAOUtils.getROOTDAO();
		rootDao.save(timeTaskJob);
	}
	
	public void update(TRpTimeTaskJob timeTaskJob) throws CommonException {
		ROOTDAO rootDao = ROOTDAOUtils.getROOTDAO();
		rootDao.update(timeTaskJob);
	}
	
	public void delete(TRpTimeTaskJob timeTaskJob) throws CommonException {
		ROOTDAO rootDao = ROOTDAOUtils.getROOTDAO();
		rootDao.delete(timeTaskJob);
		// Reports are removed after the job; a report query failure is printed rather than thrown,
		// by which point the job is already deleted.
		delTimeTaskReport(timeTaskJob.getId());
	}
	
	public List<TRpTimeTaskJob> getTimeTaskJobByJobNo(Integer jobNo) throws CommonException {
		ROOTDAO rootDao = ROOTDAOUtils.getROOTDAO();
		// The job number is appended directly into the HQL text; with jobNo 7, the query becomes "
		// from TRpTimeTaskJob job where job.jobNo=7".
		String hql = new StringBuilder().append(
						" from TRpTimeTaskJob job where job.jobNo=").append(jobNo)
				.toString();
		return rootDao.queryByQL2List(hql);
	}
	
	public void delTimeTaskJob(String id) throws CommonException {
		ROOTDAO rootDao = ROOTDAOUtils.getROOTDAO();
		// Loads every job and deletes each one whose id equals the given id; a null id deletes
		// nothing.
		List<TRpTimeTaskJob> list = rootDao.queryByQL2List(" from TRpTimeTaskJob job");
		if (list != null) {
			for (TRpTimeTaskJob job : list) {
				if (job != null && id != null && id.equals(job.getId())) {
					rootDao.delete(job);
				}
			}
		}
	}
	public void delTimeTaskReport(String timeTaskId) {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		try {
			// Scans all report rows in memory and deletes each one linked to the task id; a null
			// id matches none.
			List<TRpTimeTaskReport> list = rootdao.queryByQL2List(" from TRpTimeTaskReport report");
			if (list != null) {
				for (TRpTimeTaskReport report : list) {
					if (report != null && timeTaskId != null
							&& timeTaskId.equals(report.getTimeTaskId())) {
						rootdao.delete(report);
					}
				}
			}
		} catch (CommonException e) {
			// The CommonException is printed and swallowed, so callers never see a failed cleanup.
			e.printStackTrace();
		}
	}
	public PageQueryResult list(int pageIndex, int pageSize,String hql) throws CommonException{


        PageQueryCondition queryCondition = new PageQueryCondition();
        // The HQL string is used as given, and pageIndex and pageSize are passed through unchanged
        // to the paging query.
        queryCondition.setQueryString(hql);

        queryCondition.setPageIndex(pageIndex);
		queryCondition.setPageSize(pageSize);

        HQLDAO hqlDAO = DAOUtils.getHQLDAO();
        return hqlDAO.pageQueryByQL(queryCondition);
	}

}
