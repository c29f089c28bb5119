/*
 * Looks up and stores TRpPublishConfig rows through the ROOTDAO, which each method fetches anew
 * from ROOTDAOUtils, running HQL with positional parameters on its Hibernate template. getInstance
 * takes the service from the application context by its class name instead of constructing one.
 */
package com.melvavio.topreport.reportmng.publish.service;

import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.entity.TRpPublishConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Service for TRpPublishConfig
 * 
 */
public class PublishConfigService {
	
	public static synchronized PublishConfigService getInstance() {
		return (PublishConfigService) ApplicationContextUtils
				.getBean(PublishConfigService.class.getName());
	}
		
	/**
	 * Returns the first row whose id matches, or null when the query finds none.
	 */
	public TRpPublishConfig getPublishConfigById(String id) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		String hql = " from TRpPublishConfig config where config.id = ?";
		List<TRpPublishConfig> list = (List<TRpPublishConfig>) rootdao.getHibernateTemplate().find(hql, id);
		if(list != null && !list.isEmpty()){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	public List<TRpPublishConfig> getPublishConfigBypublishId(String publishId) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		// The "where 1=1" base lets the publishId condition be appended with "and"; a null or
		// empty publishId adds no condition, so every config row is returned.
		String hql = " from TRpPublishConfig config where 1=1 ";
		List<Object> values = new ArrayList<Object>();
		if(publishId != null && !publishId.equals("")){
			hql = new StringBuilder(hql).append(" and config.publishId = ?").toString();
			values.add(publishId);
		}
		return (List<TRpPublishConfig>) rootdao.getHibernateTemplate().find(hql, values.toArray());
	}
	
	/**
	 * createPublish and updatePublish make the same saveOrUpdate call, so they behave identically.
	 */
	public void createPublish(TRpPublishConfig config) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		rootdao.saveOrUpdate(config);
	}
	
	public void updatePublish(TRpPublishConfig config) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		rootdao.saveOrUpdate(config);
	}
}
