/*
 * Base for DAOs whose methods each pass straight to Spring's HibernateTemplate. A subclass names
 * its entity through getReferenceClass, which findAll uses to load every row of that entity.
 */
package com.melvavio.ebank.entity.dao.mng;

import java.io.Serializable;
import java.util.List;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Base of the entity-typed DAOs.
 */
public abstract class _BaseRootDAO extends HibernateDaoSupport {

	public abstract Class getReferenceClass();

	/**
	 * get gives null for a missing id, whereas Hibernate's load throws instead, possibly only when
	 * its proxy is first used.
	 */
	public Object get(Class clazz, Serializable id) {
		return getHibernateTemplate().get(clazz, id);
	}

	public Object load(Class clazz, Serializable id) {
		return getHibernateTemplate().load(clazz, id);
	}

	public Serializable save(Object entity) {
		return getHibernateTemplate().save(entity);
	}

	public void saveOrUpdate(Object entity) {
		getHibernateTemplate().saveOrUpdate(entity);
	}

	public void update(Object entity) {
		getHibernateTemplate().update(entity);
	}

	public void delete(Object entity) {
		getHibernateTemplate().delete(entity);
	}

	/**
	 * Reloads the entity's state from the database, overwriting unsaved changes held in the
	 * object.
	 */
	public void refresh(Object entity) {
		getHibernateTemplate().refresh(entity);
	}

	public List findAll() {
		return getHibernateTemplate().loadAll(getReferenceClass());
	}
}
