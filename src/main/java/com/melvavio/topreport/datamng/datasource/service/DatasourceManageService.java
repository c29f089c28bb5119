/*
 * Persistence and checking helper for TRpDatasource records, fetched as a bean from the
 * application context and backed by the shared ROOTDAO. Operations call isExist or isUsed as
 * guards, validate to test connection settings, then save, update or delete. update stamps the
 * modifier fields itself, but save stores the object unchanged.
 */
package com.melvavio.topreport.datamng.datasource.service;

import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.common.TopConnectionFactory;
import com.melvavio.topreport.entity.TRpDatasource;

import java.util.List;

import org.apache.log4j.Logger;

public class DatasourceManageService {

	private final static Logger logger = Logger.getLogger(DatasourceManageService.class);

	/**
	 * Private, so callers go through getInstance instead of constructing it.
	 */
	private DatasourceManageService() {

	}

	public static synchronized DatasourceManageService getInstance() {
		// Looks up the bean registered under this class's fully qualified name, so every caller
		// shares whatever instance the context holds.
		return (DatasourceManageService) ApplicationContextUtils.getBean(DatasourceManageService.class.getName());
	}

	/**
	 * The caller supplies the complete HQL; paging is applied by pageQueryByHql.
	 */
	public PageQueryResult list(int pageIndex, int pageSize, String hql) throws CommonException {
		return ROOTDAOUtils.getROOTDAO().pageQueryByHql(pageIndex, pageSize, hql);
	}

	public TRpDatasource load(String id) throws CommonException {
		return (TRpDatasource) ROOTDAOUtils.getROOTDAO().query(TRpDatasource.class, id);
	}

	@SuppressWarnings("unchecked")
	public List<TRpDatasource> getAll() throws CommonException {
		// Loads every data source with no filter or ordering.
		return ROOTDAOUtils.getROOTDAO().queryByQL2List("from TRpDatasource po");
	}

	public void delete(String id) throws CommonException {
		ROOTDAOUtils.getROOTDAO().delete(TRpDatasource.class, id);
	}

	public void save(TRpDatasource obj) throws CommonException {
		ROOTDAOUtils.getROOTDAO().save(obj);
	}

	public void update(TRpDatasource obj) throws CommonException {
		// Stamps the current teller number and a 14-character timestamp before writing, so callers
		// need not set them.
		obj.setLastModifiedBy(GlobalInfo.getCurrentInstanceWithoutException().getTlrno());
		obj.setLastModifiedTime(DateUtil.get14Date());
		ROOTDAOUtils.getROOTDAO().saveOrUpdate(obj);
	}

	public boolean isUsed(String id) throws CommonException {
		// Datasets are checked first, and reports are queried only when no dataset references the
		// id.
		List<?> list = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find("from TRpDataset po where po.datasourceId = ?", id);
		if (list.isEmpty()) {
			list = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find("from TRpReport po where po.datasourceId = ?", id);
		}
		return !list.isEmpty();
	}

	public boolean isExist(String name) throws CommonException {
		// Exact name match; any number of matches, including duplicates, returns true.
		List<?> list = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find("from TRpDatasource po where po.name = ?", name);
		return !list.isEmpty();
	}

	public boolean validate(TRpDatasource dd) throws CommonException {
		logger.info("#####validate#######");
		boolean flag = false;
		try {
			// Validation is delegated to TopConnectionFactory.
			flag = TopConnectionFactory.validateDatasource(dd);
		} catch (CommonException e) {
			// For RPW0103 the message arguments are replaced with a single validation-failure
			// label.
			if ("RPW0103".equals(e.getKey())) {
				e.setObjs(new String[] { "验证失败:" });
			} else if ("RPW0102".equals(e.getKey()) || "RPW0104".equals(e.getKey())) {
				// For RPW0102 and RPW0104 the first original argument is kept and the label is
				// appended as a second argument.
				e.setObjs(new String[] { e.getObjs()[0], "验证失败:" });
			}
			// The same exception object is rethrown with its adjusted arguments.
			throw e;
		}
		return flag;
	}

}
