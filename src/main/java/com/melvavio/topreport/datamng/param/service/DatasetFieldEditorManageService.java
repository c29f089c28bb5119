/*
 * Persistence helpers for dataset field editors. Each method fetches the shared ROOTDAO and makes
 * a single call on it. save and update are the write paths, and load and delete work by primary
 * key. isUsed and isExist are the two checks the editor operation runs before a delete and an
 * insert.
 */
package com.melvavio.topreport.datamng.param.service;

import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.entity.TRpDatasetFieldEditor;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Editor data access through the shared ROOTDAO. Name and id checks bind their value as a query
 * parameter.
 */
public class DatasetFieldEditorManageService {
	
	private static final Logger logger = Logger.getLogger(DatasetFieldEditorManageService.class);

	/**
	 * Returns the bean registered under this class's fully qualified name. The synchronized
	 * keyword only serialises the lookup.
	 */
	public static synchronized DatasetFieldEditorManageService getInstance() {
		return (DatasetFieldEditorManageService) ApplicationContextUtils.getBean(DatasetFieldEditorManageService.class.getName());
	}
	
	/**
	 * The caller supplies the complete HQL, and it runs one page at a time with no bound values.
	 */
	public PageQueryResult list(int pageIndex, int pageSize, String hql) throws CommonException {
		return ROOTDAOUtils.getROOTDAO().pageQueryByHql(pageIndex, pageSize, hql);
	}
	
	/**
	 * Looks the entity up by primary key through ROOTDAO.query.
	 */
	public TRpDatasetFieldEditor load(String id) throws CommonException {
		return (TRpDatasetFieldEditor) ROOTDAOUtils.getROOTDAO().query(TRpDatasetFieldEditor.class, id);
	}
	
	public void delete(String id) throws CommonException {
		ROOTDAOUtils.getROOTDAO().delete(TRpDatasetFieldEditor.class, id);
	}
	
	public void save(TRpDatasetFieldEditor obj) throws CommonException {
		ROOTDAOUtils.getROOTDAO().save(obj);
	}
	
	public void update(TRpDatasetFieldEditor obj) throws CommonException {
		// Delegates to saveOrUpdate rather than a plain save, unlike save above.
		ROOTDAOUtils.getROOTDAO().saveOrUpdate(obj);
	}
	
	public boolean isUsed(String id) throws CommonException {
		// An editor counts as referenced when at least one TRpDatasetParam row has an editorId
		// equal to id. The editor operation blocks deletes on this check.
		List list = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find("from TRpDatasetParam po where po.editorId = ?", id);
		return !list.isEmpty();
	}
	
	/**
	 * The match is exact. A null name matches nothing.
	 */
	public boolean isExist(String name) throws CommonException {
		List list = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find("from TRpDatasetFieldEditor po where po.name = ?", name);
		return !list.isEmpty();
	}
	
}
