/*
 * Contract for typed CRUD on TRpTimeTaskJob with String identifiers, combining the query and
 * process interfaces; BaseTimeTaskJobDAO implements each method by delegating to the generic root
 * DAO.
 */
package com.melvavio.topreport.reportmng.scheduler.dao;

import com.melvavio.ebank.entity.dao.mng.IProcessObj;
import com.melvavio.ebank.entity.dao.mng.IQueryObj;
import com.melvavio.topreport.entity.TRpTimeTaskJob;

public interface IBaseTimeTaskJobDAO extends IQueryObj, IProcessObj {
	/**
	 * @return Returns the TRpTimeTaskJob.class.
	 */
	public Class getReferenceClass ();

	/**
	 * @param id
	 * @return corresponding TRpTimeTaskJob instance
	 */
	public TRpTimeTaskJob get(java.lang.String id) ;

	/**
	 * @param id
	 * @return corresponding TRpTimeTaskJob instance
	 */
	public TRpTimeTaskJob load(java.lang.String id) ;

	/**
	 * Returns the new instance's identifier as a String.
	 */
	public java.lang.String save(TRpTimeTaskJob newInstance) ;

	public void saveOrUpdate (TRpTimeTaskJob transientObject);
	public void update (TRpTimeTaskJob transientObject);

	/**
	 * Two delete overloads: one by id and one by an already loaded object.
	 */
	public void delete (java.lang.String id);

	public void delete(TRpTimeTaskJob persistentObject) ;

	public void refresh (TRpTimeTaskJob persistentObject);
}
