/*
 * Reads, saves and deletes RoleFuncRel rows, each call going through the HibernateTemplate of the
 * ROOTDAO bean.
 */
package com.melvavio.ebank.entity.dao.mng;

import com.melvavio.ebank.entity.data.mng.RoleFuncRel;

import java.util.List;

/**
 * The functions granted to user groups.
 */
public class RoleFuncRelDAO {

	/**
	 * The int is boxed to match the Integer roleId field.
	 */
	public List findByRoleid(int roleId) {
		return ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find("from RoleFuncRel rel where rel.roleId = ?", Integer.valueOf(roleId));
	}

	public void save(RoleFuncRel rel) {
		ROOTDAOUtils.getROOTDAO().getHibernateTemplate().save(rel);
	}

	public void delete(RoleFuncRel rel) {
		ROOTDAOUtils.getROOTDAO().getHibernateTemplate().delete(rel);
	}
}
