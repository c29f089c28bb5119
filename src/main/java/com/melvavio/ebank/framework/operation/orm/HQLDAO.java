/*
 * Passes HQL strings to the ROOTDAO that ROOTDAOUtils.getROOTDAO() returns, looked up anew on
 * every call, and gets back a list, an iterator or one page; none of the methods uses the
 * inherited HibernateDaoSupport.
 */
package com.melvavio.ebank.framework.operation.orm;

import com.melvavio.ebank.business.common.PageQueryCondition;
import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;

import java.util.Iterator;
import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * HQL queries; the queries run through the ROOTDAO.
 */
public class HQLDAO extends HibernateDaoSupport {

	public List queryByQL2List(String hql) throws CommonException {
		return ROOTDAOUtils.getROOTDAO().queryByQL2List(hql);
	}

	public Iterator queryByQL(String hql) throws CommonException {
		return ROOTDAOUtils.getROOTDAO().queryByQL(hql);
	}

	public PageQueryResult pageQueryByQL(PageQueryCondition condition) throws CommonException {
		// The condition's page index, page size and query string are passed in that order.
		return ROOTDAOUtils.getROOTDAO().pageQueryByHql(condition.getPageIndex(), condition.getPageSize(), condition.getQueryString());
	}
}
