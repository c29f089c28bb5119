/*
 * Loads a RoleInfo by id through the ROOTDAO template; a missing id gives null.
 */
package com.melvavio.ebank.entity.dao.mng;

import com.melvavio.ebank.entity.data.mng.RoleInfo;

/**
 * Reads user groups (roles).
 */
public class RoleInfoDAO {

	public RoleInfo findById(Integer id) {
		return ROOTDAOUtils.getROOTDAO().getHibernateTemplate().get(RoleInfo.class, id);
	}
}
