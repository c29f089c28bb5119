/*
 * Holds the data-access calls for TRpTemplate records and for the dataset parameters tied to a
 * template, each made through a ROOTDAO fetched per call. Reads return a single record or null by
 * id and a list by name. Writes map directly onto save, update and delete.
 */
package com.melvavio.topreport.reportmng.template.service;

import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.entity.TRpDatasetParam;
import com.melvavio.topreport.entity.TRpTemplate;

import java.util.List;

public class TemplateService {
	
	/**
	 * Gets the bean registered in the application context under this class's full name.
	 */
	public static synchronized TemplateService getInstance() {
		return (TemplateService)ApplicationContextUtils.getBean(TemplateService.class.getName());
	}
	
	/**
	 * Returns the first matching row, or null if nothing matches.
	 */
	public TRpTemplate getTemplateById(String id) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		StringBuilder sql = new StringBuilder();
		sql.append(" from TRpTemplate template where template.id = '").append(id).append("'");
		List<TRpTemplate> list = rootdao.queryByQL2List(sql.toString());
		
		if(list != null && !list.isEmpty()){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	public List<TRpTemplate> getTemplateByName(String name) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		StringBuilder sql = new StringBuilder();
		sql.append(" from TRpTemplate template where template.name = ?");
		// String.valueOf turns a null name into the text "null", so a null argument searches for
		// templates literally named "null" instead of matching nothing.
		return (List<TRpTemplate>) rootdao.getHibernateTemplate().find(sql.toString(), String.valueOf(name));
	}
	
	public void createTemplate(TRpTemplate template) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		// Uses save, not saveOrUpdate, for new templates.
		rootdao.save(template);
	}
	
	public void updateTemplate(TRpTemplate template) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		rootdao.update(template);
	}
	
	public void deleteTemplate(TRpTemplate template) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		rootdao.delete(template);
	}
	/**
	 * Selects the TRpDatasetParam rows whose type is '2' and whose refId equals the given template
	 * id.
	 */
	public List<TRpDatasetParam> getParamByTemplateId(String templateId) throws CommonException{
		return ROOTDAOUtils.getROOTDAO().queryByQL2List( "select po from TRpDatasetParam po where po.type='2' and po.refId='"
				+templateId+"' ");
	}
}
