package com.melvavio.topreport.reportmng.catalog.service;

import com.melvavio.common.log.HtLog;
import com.melvavio.common.log.HtLogFactory;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.entity.TRpCatalog;

import java.util.Iterator;
import java.util.List;

public class CatalogService {

	private static final HtLog htlog = HtLogFactory.getLogger(CatalogService.class);

	/**
	 * The bean is looked up in the application context by class name on every call.
	 */
	public static synchronized CatalogService getInstance(){
		return (CatalogService) ApplicationContextUtils.getBean(CatalogService.class.getName());
	}

	/**
	 * 获取目录
	 * @param id
	 * @return
	 * @throws CommonException
	 */
	public TRpCatalog getCatalog(String id) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		String hql = " from TRpCatalog catalog where catalog.id = ?";

    	List<TRpCatalog> list = (List<TRpCatalog>) rootdao.getHibernateTemplate().find(hql, id);

		// Returns null when no row matches, otherwise the first row.
		if (list == null || list.isEmpty()) {
			return null;
		}

		return list.get(0);
	}

	/**
	 * 获取目录
	 * @param name
	 * @param type
	 * @return
	 * @throws CommonException
	 */
	@SuppressWarnings("unchecked")
	public List<TRpCatalog> getCatalog(String name,String type) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		String hql = " from TRpCatalog catalog where catalog.name = ? and catalog.type = ?";

    	return (List<TRpCatalog>) rootdao.getHibernateTemplate().find(hql, name, type);
	}
	
	/**
	 * 获取目录
	 * @param parentId
	 * @return
	 * @throws CommonException
	 */
	@SuppressWarnings("unchecked")
	public List<TRpCatalog> getCatalogByParentId(String parentId) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		String hql = " from TRpCatalog catalog where catalog.parentId = ?";

    	return (List<TRpCatalog>) rootdao.getHibernateTemplate().find(hql, parentId);
	}

	/**
	 * 验证目录中是否存在相同名称
	 * @param name
	 * @param pid
	 * @return boolean
	 * @throws CommonException
	 */
	@SuppressWarnings("unchecked")
	public boolean validate(String name,String pid) throws CommonException {
		// True means the name is free under that parent. A null pid (a root catalog) is compared
		// with "is null".
		boolean result = true;
		ROOTDAO dao = ROOTDAOUtils.getROOTDAO();
		//条件
		String hql = "select 1 from TRpCatalog catalog where catalog.name = ? and catalog.parentId " + (pid == null ? "is null" : "= ?");
		Iterator<?> iter = dao.getHibernateTemplate().find(hql, pid == null ? new Object[] { name } : new Object[] { name, pid }).iterator();
		if(iter.hasNext()){
			result = false;
		}
		return result;
	}


	/**
	 * 更新验证目录中是否存在相同名称
	 * @param name
	 * @param pid
	 * @param id
	 * @return boolean
	 * @throws CommonException
	 */
	@SuppressWarnings("unchecked")
	public boolean validateByUpdate(String name,String pid,String id) throws CommonException {
		boolean result = true;
		ROOTDAO dao = ROOTDAOUtils.getROOTDAO();
		//条件
		String hql = " from TRpCatalog catalog where catalog.name = ? and catalog.id <> ? and catalog.parentId " + (pid == null ? "is null" : "= ?");

    	List<TRpCatalog> list = (List<TRpCatalog>) dao.getHibernateTemplate().find(hql, pid == null ? new Object[] { name, id } : new Object[] { name, id, pid });

		// A null result is treated as valid, and so is a list without another catalog of that name.
		if(null!=list){
			if(list.isEmpty()){
				result = true;
			}else{
				result = false;
			}
		}
		return result;
	}


	/**
	 * 获取目录
	 * @param parentId
	 * @param type
	 * @param reportType
	 * @return
	 * @throws CommonException
	 */
	@SuppressWarnings("unchecked")
	public List<TRpCatalog> getCatalog(String parentId, String type,String reportType) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		//目录
		String hql = " from TRpCatalog catalog where catalog.parentId is null and catalog.type = '1' and catalog.reportType = ?";

    	return (List<TRpCatalog>) rootdao.getHibernateTemplate().find(hql, reportType);
	}

	/**
	 * 添加目录
	 * @param catalog
	 */
	public void createCatalog(TRpCatalog catalog) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

		// createCatalog and updateCatalog both call saveOrUpdate and differ only in name.
		rootdao.saveOrUpdate(catalog);
	}

	/**
	 * 更新目录
	 * @param catalog
	 */
	public void updateCatalog(TRpCatalog catalog) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

		rootdao.saveOrUpdate(catalog);
	}

	/**
	 * 删除目录
	 * @param catalog
	 * @throws CommonException
	 */
	public void deleteCatalog(TRpCatalog catalog) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

		rootdao.delete(catalog);
	}
}
