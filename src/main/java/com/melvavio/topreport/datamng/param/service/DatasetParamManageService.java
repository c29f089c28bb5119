/*
 * Persistence helpers for dataset parameters, all going through the shared ROOTDAO. Besides
 * primary-key load and delete and the two write paths, it offers a paged HQL query with bound
 * values. It can also collect the ids of every dataset. A bulk delete of a dataset's type '1'
 * parameters serves the sync command. The name check is global, and the usage check always answers
 * false.
 */
package com.melvavio.topreport.datamng.param.service;

import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.entity.TRpDatasetParam;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DatasetParamManageService {

	private static final Log logger = LogFactory.getLog(DatasetParamManageService.class);

	public static synchronized DatasetParamManageService getInstance() {
		return (DatasetParamManageService) ApplicationContextUtils.getBean(DatasetParamManageService.class.getName());
	}

	/**
	 * The values are forwarded with the HQL to pageQueryByHql, so the caller's query can use
	 * placeholders instead of literal values.
	 */
	public PageQueryResult list(int pageIndex, int pageSize, String hql, Object... values) throws CommonException {
		return ROOTDAOUtils.getROOTDAO().pageQueryByHql(pageIndex, pageSize, hql, values);
	}

	/**
	 * Reads ids from TRpDataset, not from parameters. Each value passes through String.valueOf, so
	 * a null id becomes the string "null". Repeated values collapse into one entry of the set.
	 */
	public Set<String> listIds() throws CommonException {
		Set<String> ids = new HashSet<String>();
		Iterator it = ROOTDAOUtils.getROOTDAO().queryByQL("select foo.id from TRpDataset foo");
		while (it.hasNext()) {
			Object val = it.next();
			ids.add(String.valueOf(val));
		}
		return ids;
	}

	public TRpDatasetParam load(String id) throws CommonException {
		return (TRpDatasetParam) ROOTDAOUtils.getROOTDAO().query(TRpDatasetParam.class, id);
	}

	public void delete(String id) throws CommonException {
		ROOTDAOUtils.getROOTDAO().delete(TRpDatasetParam.class, id);
	}

	/**
	 * Deletes only type '1' parameters whose refId equals the given id. Parameters of other types
	 * for the same dataset stay. A null id matches nothing.
	 */
	public void deleteAllParams(String id) throws CommonException {
		// The matching rows are loaded first, and that list is passed to deleteAll. When no row
		// matches, the list is empty and nothing is deleted.
		ROOTDAOUtils.getROOTDAO().getHibernateTemplate().deleteAll(ROOTDAOUtils.getROOTDAO().getHibernateTemplate()
				.find("from TRpDatasetParam po where po.type='1' and po.refId = ?", id));
	}

	public void save(TRpDatasetParam obj) throws CommonException {
		ROOTDAOUtils.getROOTDAO().save(obj);
	}

	public void update(TRpDatasetParam obj) throws CommonException {
		ROOTDAOUtils.getROOTDAO().saveOrUpdate(obj);
	}

	/**
	 * Returns false with no query, so the parameter delete in the operation always proceeds.
	 */
	public boolean isUsed(String id) throws CommonException {
		return false;
	}

	/**
	 * The query has no refId filter, so a name used by a parameter of any dataset counts as
	 * existing.
	 */
	public boolean isExist(String name) throws CommonException {
		List list = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find("from TRpDatasetParam po where po.name = ?", name);
		return !list.isEmpty();
	}

}
