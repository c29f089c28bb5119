/*
 * Adds RoleFuncRelDAO to the DAOs of BaseDAOUtils, made new per call.
 */
package com.melvavio.ebank.business.common;

import com.melvavio.ebank.entity.dao.mng.RoleFuncRelDAO;

public class DAOUtils extends BaseDAOUtils {

	public static RoleFuncRelDAO getRoleFuncRelDAO() {
		return new RoleFuncRelDAO();
	}
}
