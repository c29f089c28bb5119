/*
 * Persists dataset field records through the shared ROOTDAO: paged HQL listing, lookup, save with
 * creator stamps, update, and deletion either one at a time by id or in bulk by owning dataset.
 * Instances come from the application context, since the constructor is private.
 */
package com.melvavio.topreport.datamng.dataset.service;

import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.entity.TRpDatasetField;

import java.util.List;

import org.apache.log4j.Logger;

public class DatasetFieldManageService {
	private static final Logger logger = Logger.getLogger(DatasetFieldManageService.class);

	private DatasetFieldManageService() {
	}

	/**
	 * The bean is looked up under the fully qualified class name, so it must be registered under
	 * that name.
	 */
	public static synchronized DatasetFieldManageService getInstance() {
		return (DatasetFieldManageService) ApplicationContextUtils
				.getBean(DatasetFieldManageService.class.getName());
	}

	public PageQueryResult list(int pageIndex, int pageSize, String hql) throws CommonException {
		return ROOTDAOUtils.getROOTDAO().pageQueryByHql(pageIndex, pageSize, hql);
	}

	public TRpDatasetField load(String id) throws CommonException {
		return (TRpDatasetField) ROOTDAOUtils.getROOTDAO().query(TRpDatasetField.class, id);
	}

	public void delete(String id) throws CommonException {
		ROOTDAOUtils.getROOTDAO().delete(TRpDatasetField.class, id);
	}

	/**
	 * The id here is a dataset id, not a field id: every field whose datasetId matches is loaded,
	 * then deleted as one collection.
	 */
	public void deleteAllFields(String id) throws CommonException {
		ROOTDAOUtils.getROOTDAO().getHibernateTemplate().deleteAll(ROOTDAOUtils.getROOTDAO().getHibernateTemplate()
				.find("from TRpDatasetField po where po.datasetId = ?", id));
	}

	/**
	 * Stamps the current teller number and the get14Date time before the insert; update leaves
	 * these fields as they are.
	 */
	public void save(TRpDatasetField obj) throws CommonException {
		obj.setCreatedBy(GlobalInfo.getCurrentInstanceWithoutException().getTlrno());
		obj.setCreatedTime(DateUtil.get14Date());

		ROOTDAOUtils.getROOTDAO().save(obj);
	}

	public void update(TRpDatasetField obj)
			throws CommonException {
		ROOTDAOUtils.getROOTDAO().saveOrUpdate(obj);
	}

	public boolean isUsed(String id) throws CommonException {
		return false;
	}

	/**
	 * The name is matched across all datasets, so a field with that name in any dataset counts as
	 * existing.
	 */
	public boolean isExist(String name) throws CommonException {
		List list = ROOTDAOUtils.getROOTDAO().getHibernateTemplate()
				.find("from TRpDatasetField po where po.name = ?", name);
		return !list.isEmpty();
	}
}
