/*
 * Reaches the SysParamsService instance held in the application context.
 */
package com.melvavio.ebank.business.approve.service;

import com.melvavio.ebank.framework.util.ApplicationContextUtils;

/**
 * System parameters (PfSysParam).
 */
public class SysParamsService {

	/**
	 * Looks the bean up under the class's fully qualified name.
	 */
	public static SysParamsService getInstance() {
		return (SysParamsService) ApplicationContextUtils.getBean(SysParamsService.class.getName());
	}
}
