package com.melvavio.ebank.entity.dao.mng;

import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.HqlUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * The application's generic DAO over Hibernate. Inside a transaction it works on the
 * transaction's session; outside one each call has a session of its own.
 */
public class ROOTDAO extends HibernateDaoSupport {

	public List queryByQL2List(String hql) throws CommonException {
		return getHibernateTemplate().find(hql);
	}

	public List queryByCondition(String hql) throws CommonException {
		return getHibernateTemplate().find(hql);
	}

	public Iterator queryByQL(String hql, Object... values) throws CommonException {
		return getHibernateTemplate().find(hql, values).iterator();
	}

	public Iterator createQuery(String hql) throws CommonException {
		return getHibernateTemplate().find(hql).iterator();
	}

	public Object query(Class clazz, String id) throws CommonException {
		return getHibernateTemplate().get(clazz, id);
	}

	public Serializable save(Object entity) throws CommonException {
		return getHibernateTemplate().save(entity);
	}

	public void saveOrUpdate(Object entity) throws CommonException {
		getHibernateTemplate().saveOrUpdate(entity);
	}

	public void update(Object entity) throws CommonException {
		getHibernateTemplate().update(entity);
	}

	public void delete(Object entity) throws CommonException {
		getHibernateTemplate().delete(entity);
	}

	/**
	 * Deletes the rows that a query matches, given as "from X where ..." or "X po where ...".
	 */
	public void delete(String hql) throws CommonException {
		String query = hql.trim();
		if (!query.toLowerCase().startsWith("from ")) {
			query = "from " + query;
		}
		getHibernateTemplate().deleteAll(getHibernateTemplate().find(query));
	}

	public void delete(Class clazz, String id) throws CommonException {
		Object entity = getHibernateTemplate().get(clazz, id);
		if (entity != null) {
			getHibernateTemplate().delete(entity);
		}
	}

	/**
	 * Runs a native SQL statement.
	 */
	public void executeSql(final String sql) throws CommonException {
		getHibernateTemplate().execute(new HibernateCallback<Integer>() {
			public Integer doInHibernate(Session session) throws HibernateException, SQLException {
				return session.createSQLQuery(sql).executeUpdate();
			}
		});
	}

	/**
	 * One page (1-based) of a query, whose ? take the values in order. Each row comes as an
	 * Object[] of the selected values, as a cursor gives it, also when one entity is selected.
	 */
	public PageQueryResult pageQueryByHql(final int pageIndex, final int pageSize, final String hql, final Object... values) throws CommonException {
		return getHibernateTemplate().execute(new HibernateCallback<PageQueryResult>() {
			public PageQueryResult doInHibernate(Session session) throws HibernateException, SQLException {
				PageQueryResult result = new PageQueryResult();
				String countHql = HqlUtils.transferCountHQL(hql);
				// HQL counts one value: a query selecting several (select distinct a,b) is counted by its rows
				Number count = countHql.matches("(?is)select count\\([^()]*,.*") ? bind(session.createQuery(hql), values).list().size()
						: (Number) bind(session.createQuery(countHql), values).uniqueResult();
				Query query = bind(session.createQuery(hql), values);
				query.setFirstResult(Math.max(0, pageIndex - 1) * pageSize);
				query.setMaxResults(pageSize);
				List rows = new ArrayList();
				for (Object row : query.list()) {
					rows.add(row instanceof Object[] ? row : new Object[] { row });
				}
				result.setQueryResult(rows);
				result.setTotalCount(count.intValue());
				return result;
			}
		});
	}

	private static Query bind(Query query, Object[] values) {
		for (int i = 0; i < values.length; i++) {
			query.setParameter(i, values[i]);
		}
		return query;
	}
}
