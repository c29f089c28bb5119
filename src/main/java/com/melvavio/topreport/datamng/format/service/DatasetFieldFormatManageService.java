/*
 * Persistence helper for TRpDatasetFieldFormat records, obtained from the application context and
 * backed by the shared ROOTDAO. save stamps the creator and creation time before storing. update
 * writes the object as given, without modifier stamps. isUsed and isExist give the operation its
 * delete and insert guards.
 */
package com.melvavio.topreport.datamng.format.service;

import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.entity.TRpDatasetFieldFormat;

import java.util.List;

import org.apache.log4j.Logger;

public class DatasetFieldFormatManageService {

	private final static Logger logger = Logger.getLogger(DatasetFieldFormatManageService.class);

	public static synchronized DatasetFieldFormatManageService getInstance() {
		// Returns the context bean registered under this class's fully qualified name.
		return (DatasetFieldFormatManageService) ApplicationContextUtils.getBean(DatasetFieldFormatManageService.class.getName());
	}

	public PageQueryResult list(int pageIndex, int pageSize, String hql) throws CommonException {
		// The caller supplies the full HQL, including any filters and ordering.
		return ROOTDAOUtils.getROOTDAO().pageQueryByHql(pageIndex, pageSize, hql);
	}

	public TRpDatasetFieldFormat load(String id) throws CommonException {
		return (TRpDatasetFieldFormat) ROOTDAOUtils.getROOTDAO().query(TRpDatasetFieldFormat.class, id);
	}

	public void delete(String id) throws CommonException {
		ROOTDAOUtils.getROOTDAO().delete(TRpDatasetFieldFormat.class, id);
	}

	public void save(TRpDatasetFieldFormat obj) throws CommonException {
		// Creator is the current teller number, and the creation time is a 14-character timestamp
		// from DateUtil.
		obj.setCreatedBy(GlobalInfo.getCurrentInstanceWithoutException().getTlrno());
		obj.setCreatedTime(DateUtil.get14Date());
		ROOTDAOUtils.getROOTDAO().save(obj);
	}

	public void update(TRpDatasetFieldFormat obj) throws CommonException {
		// saveOrUpdate stores the object as is, leaving its creation fields whatever the caller
		// passed.
		ROOTDAOUtils.getROOTDAO().saveOrUpdate(obj);
	}

	public boolean isUsed(String id) throws CommonException {
		// A format counts as used when any TRpDatasetField stores its id in the format property.
		List<?> list = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find("from TRpDatasetField po where po.format = ?", id);

		return !list.isEmpty();
	}

	/**
	 * Matches the name exactly.
	 */
	public boolean isExist(String name) throws CommonException {
		// Any number of matches, including duplicates, returns true; no match returns false.
		List<?> list = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find("from TRpDatasetFieldFormat po where po.name = ?", name);
		return !list.isEmpty();
	}
}
