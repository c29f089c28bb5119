/*
 * Reads and writes TRpPublish rows and saves TRpPublishCheck records through the ROOTDAO, running
 * HQL on its Hibernate template. The filtered queries start from "where 1=1" and append an "and"
 * clause plus one bound value only for each argument that is non-empty, so the "?" placeholders
 * and the values array stay in the same order. getEffectPublish also keeps only rows with status
 * '2' that either have effectStatus '2' or have effectStatus '1' and a begin/end range containing
 * today.
 */
package com.melvavio.topreport.reportmng.publish.service;

import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.topreport.entity.TRpPublish;
import com.melvavio.topreport.entity.TRpPublishCheck;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Service for TRpPublish
 * 
 */
public class PublishService {
	
	public static synchronized PublishService getInstance() {
		return (PublishService) ApplicationContextUtils
				.getBean(PublishService.class.getName());
	}
	
	
	public TRpPublish getPublishById(String id) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		// First match or null.
		String hql = " from TRpPublish publish where publish.id = ?";
		List<TRpPublish> list = (List<TRpPublish>) rootdao.getHibernateTemplate().find(hql, id);
		if(list != null && !list.isEmpty()){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * Unlike the other lookups, the result is returned as an untyped List.
	 */
	public List getPublishList(String jobNo) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		// A null jobNo matches no row.
		String hql = " from TRpPublish publish where publish.jobNo = ?";
		return rootdao.getHibernateTemplate().find(hql, jobNo);
	}
	
	public List<TRpPublish> getPublishByCatalogId(String catalogId) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		String hql = " from TRpPublish publish where 1=1 ";		
		List<Object> values = new ArrayList<Object>();
		// A null or empty catalogId adds no filter, so all rows come back, oldest createdTime
		// first.
		if(catalogId != null && !catalogId.equals("")){
			hql = new StringBuilder(hql).append(" and publish.catalogId = ? ").toString();
			values.add(catalogId);
		}
		// The order by clause must follow every where condition, so it is appended last.
		hql = new StringBuilder(hql).append(" order by publish.createdTime asc ").toString();
		return (List<TRpPublish>) rootdao.getHibernateTemplate().find(hql, values.toArray());
	}
	
	public List<TRpPublish> getEffectPublish(String reportId, String version) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		String hql = " from TRpPublish publish where 1=1 ";		
		List<Object> values = new ArrayList<Object>();
		// Each non-empty argument adds one placeholder and one value; with only version given,
		// values is just the version and the one "?" binds to it.
		if(reportId != null && !reportId.equals("")){
			hql = new StringBuilder(hql).append(" and publish.reportId = ? ").toString();
			values.add(reportId);
		}
		if(version != null && !version.equals("")){
			hql = new StringBuilder(hql).append(" and publish.version = ? ").toString();
			values.add(version);
		}
		
		// status '2', and either effectStatus '1' within today's date range or effectStatus '2'
		hql = new StringBuilder(hql).append(" and publish.status='2' ").toString();
		hql = new StringBuilder(hql).append(" and (( publish.effectStatus='1' ").toString();
		// Today's date is concatenated into the query as a quoted literal rather than bound, so it
		// is not part of values; a row with effectStatus '1' is kept only when beginDate is at
		// most and endDate at least that literal.
		hql = new StringBuilder(hql).append(" and publish.beginDate<='").append(DateUtil.dateToNumber(new Date())).append("'").toString();
		hql = new StringBuilder(hql).append(" and publish.endDate>='").append(DateUtil.dateToNumber(new Date())).append("'").toString();
		// These parentheses close the effectStatus '1' group and, two lines down, the whole OR, so
		// the OR cannot escape the reportId, version and status conditions before it.
		hql = new StringBuilder(hql).append(" )").toString();
		hql = new StringBuilder(hql).append(" or publish.effectStatus='2'").toString();
		hql = new StringBuilder(hql).append(" )").toString();
		
		return (List<TRpPublish>) rootdao.getHibernateTemplate().find(hql, values.toArray());
	}
		
	/**
	 * createPublish calls save, while updatePublish calls saveOrUpdate.
	 */
	public void createPublish(TRpPublish publish) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		rootdao.save(publish);
	}
	
	public void updatePublish(TRpPublish publish) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		rootdao.saveOrUpdate(publish);
	}
	
	public void createPublishCheck(TRpPublishCheck publishCheck) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		rootdao.save(publishCheck);
	}
}
