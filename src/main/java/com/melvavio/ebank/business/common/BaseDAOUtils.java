/*
 * Hands out DAOs: the HQLDAO bean from the application context and a new RoleInfoDAO on each call.
 */
package com.melvavio.ebank.business.common;

import com.melvavio.ebank.entity.dao.mng.RoleInfoDAO;
import com.melvavio.ebank.framework.operation.orm.HQLDAO;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;

public class BaseDAOUtils {

	/**
	 * The bean is looked up by its type.
	 */
	public static HQLDAO getHQLDAO() {
		return ApplicationContextUtils.getContext().getBean(HQLDAO.class);
	}

	public static RoleInfoDAO getRoleInfoDAO() {
		return new RoleInfoDAO();
	}
}
