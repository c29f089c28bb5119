/*
 * Adds locking reads of scheduler jobs. Both queries run on the session factory's current session
 * and request LockMode.UPGRADE, which Hibernate issues as a select for update where the dialect
 * supports it. The selected rows then stay locked until the surrounding transaction ends, so
 * callers need an active transaction. Any failure is wrapped in an AppException with code BS00012.
 */
package com.melvavio.topreport.reportmng.scheduler.dao;

import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpTimeTaskJob;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;

public class TimeTaskJobDAO extends BaseTimeTaskJobDAO implements
		ITimeTaskJobDAO {

	private static final Log log = LogFactory.getLog(TimeTaskJobDAO.class);

	public List<TRpTimeTaskJob> getAllJobForUpdate() throws AppException {
		try {
			Session sess = getHibernateTemplate().getSessionFactory()
					.getCurrentSession();
			Query query = null;

			query = sess.createQuery("from TRpTimeTaskJob as timeTaskJob ");
			query.setLockMode("timeTaskJob", LockMode.UPGRADE);

			return query.list();
		} catch (Exception ex) {
			throw new AppException("BS", "BS00012", "查询任务出错", ex);
		}
	}

	public TRpTimeTaskJob getJobForUpdate(int jobno) throws AppException {
		try {
			Session sess = getHibernateTemplate().getSessionFactory().getCurrentSession();
			List<TRpTimeTaskJob> result = null;
			TRpTimeTaskJob resultObj = null;
			Query query = null;

			// jobno is an int concatenated as a number, e.g. 5 gives "WHERE jobNo=5".
			query = sess.createQuery("from TRpTimeTaskJob as tRpTimeTaskJob WHERE jobNo="+jobno);
			query.setLockMode("tRpTimeTaskJob", LockMode.UPGRADE);
			result = query.list();

			// Returns the first match, or null when no job has that number; any further matches
			// are ignored.
			if (result.size() > 0) {

				resultObj = result.get(0);

			}

			return resultObj;
		} catch (Exception ex) {
			throw new AppException("BS", "BS00012", "查询任务出错", ex);
		}
	}

}
