/*
 * Runs one paged HQL query in a session of its own. It derives a count query from the condition's
 * query string and binds the same positional values to both queries. It fetches rows only when the
 * count is above zero. The session comes from the HQL DAO's session factory and is closed in a
 * finally block, so calls share no state. getInstance returns a new object on each call.
 */
package com.melvavio.ebank.framework.operation.orm;

import com.melvavio.ebank.business.common.DAOUtils;
import com.melvavio.ebank.business.common.PageQueryCondition;
import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.HqlUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class HQLDaoNoCursor {

	private static final Logger logger = Logger.getLogger(HQLDaoNoCursor.class);

	/**
	 * Runs a count query first, then fetches the requested page.
	 * @param queryCondition
	 * @param values the values of the query's ?, in order
	 * @return
	 * @throws CommonException
	 */
	public PageQueryResult pageQueryByQL(PageQueryCondition queryCondition, Object... values) throws CommonException	{

		if(logger.isDebugEnabled()){
			logger.debug("queryByQL2List(String) - start");
		}

		// The result starts with an empty list, so a zero count still returns a non-null, empty
		// page.
		PageQueryResult result = new PageQueryResult();
		List queryResultList = new ArrayList();
		result.setQueryResult(queryResultList);
		String hql = queryCondition.getQueryString() ;
		String countHQL = HqlUtils.transferCountHQL(queryCondition.getQueryString());
		Session session = DAOUtils.getHQLDAO().getSessionFactory().openSession();
		try {
			if(logger.isDebugEnabled()){
				logger.debug("COUNTHQL == " +countHQL);
			}
			Query queryCount = session.createQuery(countHQL);
			for (int i = 0; i < values.length; i++) {
				queryCount.setParameter(i, values[i]);
			}
			// The value is cast straight to Long, so the derived count query must return a single
			// numeric value.
			Long totleCount = (Long) queryCount.uniqueResult();
			if(totleCount > 0)
			{
				int pageSize = queryCondition.getPageSize() ;
				// The page index is 1-based. For example, page 3 with size 20 gives pageIndex 2
				// and a first row of 40, so rows 40 to 59 are returned.
				int pageIndex = queryCondition.getPageIndex() -1  ;
				int startRowNum = pageIndex * pageSize  ;
				Query	query = session.createQuery(hql);
				for (int i = 0; i < values.length; i++) {
					query.setParameter(i, values[i]);
				}
				query.setMaxResults(pageSize);
				query.setFirstResult(startRowNum);
				queryResultList = query.list();
			}
			// Set again because query.list() replaced the list object that was attached at the
			// start.
			result.setQueryResult(queryResultList);
			result.setTotalCount(totleCount.intValue());
			return result;
		} finally {
			session.close();
		}
	}

	public static HQLDaoNoCursor getInstance()
	{
		return new HQLDaoNoCursor();
	}

}
