/*
 * Looks up, saves and removes TRpDynamicTemplate records through the shared ROOTDAO, which each
 * method fetches again from ROOTDAOUtils rather than keeping it in a field. The lookups match by
 * id, name, templateId or reportId. Id lookup yields one record or null, and the other lookups
 * yield lists. Deletion works either on a given entity or on every record tied to a report id.
 */
package com.melvavio.topreport.reportmng.template.service;

import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.entity.TRpDynamicTemplate;

import java.util.List;

public class DynamicTemplateService {
	
	/**
	 * Gets the instance from the application context under its fully qualified class name, so the
	 * bean must be registered under that exact name.
	 */
	public static synchronized DynamicTemplateService getInstance() {
		return (DynamicTemplateService)ApplicationContextUtils.getBean(DynamicTemplateService.class.getName());
	}
	
	/**
	 * Gives the first of any matching rows, or null when the query returns null or an empty list,
	 * so callers must check for null.
	 */
	public TRpDynamicTemplate getTemplateById(String id) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		StringBuilder sql = new StringBuilder();
		sql.append(" from TRpDynamicTemplate template where template.id = '").append(id).append("'");
		List<TRpDynamicTemplate> list = rootdao.queryByQL2List(sql.toString());
		
		if(list != null && !list.isEmpty()){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	public List<TRpDynamicTemplate> getTemplateByName(String name) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		StringBuilder sql = new StringBuilder();
		sql.append(" from TRpDynamicTemplate template where template.name = ?");
		// The name goes in as a positional parameter of HibernateTemplate.find rather than being
		// appended to the query text as the other lookups do.
		return (List<TRpDynamicTemplate>) rootdao.getHibernateTemplate().find(sql.toString(), name);
	}
	
	public List<TRpDynamicTemplate> getTemplateByTemplateId(String templateId) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		StringBuilder sql = new StringBuilder();
		sql.append(" from TRpDynamicTemplate template where template.templateId = '").append(templateId).append("'");
		return rootdao.queryByQL2List(sql.toString());
	}
	
	public List<TRpDynamicTemplate> getTemplateByReportId(String reportId) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		StringBuilder sql = new StringBuilder();
		sql.append(" from TRpDynamicTemplate template where template.reportId = '").append(reportId).append("'");
		return rootdao.queryByQL2List(sql.toString());
	}
	
	public void createTemplate(TRpDynamicTemplate template) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		// Uses saveOrUpdate, whereas TemplateService.createTemplate uses save for its entity.
		rootdao.saveOrUpdate(template);
	}
	
	public void updateTemplate(TRpDynamicTemplate template) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		rootdao.update(template);
	}
	
	public void deleteTemplate(TRpDynamicTemplate template) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		rootdao.delete(template);
	}
	
	/**
	 * This overload takes a report id instead of an entity and hands a query string to
	 * ROOTDAO.delete, so one call removes every dynamic template whose reportId matches.
	 */
	public void deleteTemplate(String reportId) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		StringBuilder sql = new StringBuilder();
		sql.append(" from TRpDynamicTemplate template where template.reportId = '").append(reportId).append("'");
		rootdao.delete(sql.toString());
	}
}
