/*
 * Typed base DAO for TRpTimeTaskJob. Each method casts the result of, or delegates to, the untyped
 * _BaseRootDAO operations, and getReferenceClass tells the parent which entity class get and load
 * resolve. Concrete subclasses add their own queries.
 */
package com.melvavio.topreport.reportmng.scheduler.dao;

import com.melvavio.ebank.entity.dao.mng._BaseRootDAO;
import com.melvavio.topreport.entity.TRpTimeTaskJob;

public abstract class BaseTimeTaskJobDAO extends _BaseRootDAO implements IBaseTimeTaskJobDAO {

	/**
	 * @return Returns the TRpTimeTaskJob.class.
	 */
	public Class getReferenceClass () {
		return TRpTimeTaskJob.class;
	}

	/**
	 * @param id
	 * @return corresponding TRpTimeTaskJob instance
	 */
	public TRpTimeTaskJob get(java.lang.String id) {
		return (TRpTimeTaskJob) get(getReferenceClass(), id);
	}

	/**
	 * @param id
	 * @return corresponding TRpTimeTaskJob instance
	 */
	public TRpTimeTaskJob load(java.lang.String id) {
		return (TRpTimeTaskJob) load (getReferenceClass(), id);
	}

	public java.lang.String save (TRpTimeTaskJob newInstance) {
		// The cast relies on the entity's identifier being a String, matching the String ids taken
		// by get, load and delete.
		return (java.lang.String) super.save(newInstance);
	}

	public void saveOrUpdate (TRpTimeTaskJob transientObject) {
		super.saveOrUpdate(transientObject);
	}
	public void update (TRpTimeTaskJob transientObject) {
		super.update(transientObject);

	}

	public void delete (java.lang.String id) {
		// Deleting by id first resolves the entity through load(id), so the same lookup rules as
		// load apply before removal.
		super.delete (load (id));
	}

	public void delete(TRpTimeTaskJob persistentObject) {
		super.delete (persistentObject);
	}

	public void refresh (TRpTimeTaskJob persistentObject) {
		super.refresh(persistentObject);
	}
}
