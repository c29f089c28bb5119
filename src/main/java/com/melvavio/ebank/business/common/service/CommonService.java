package com.melvavio.ebank.business.common.service;

import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.entity.data.mng.PfSysParam;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CommonService {

	public static CommonService getInstance() {
		return (CommonService) ApplicationContextUtils.getBean(CommonService.class.getName());
	}

	/**
	 * The value of the system parameter (PfSysParam) of a group (paramId) and key (magicId), or def
	 * when it is missing or blank.
	 */
	public String getSysParamDef(String group, String key, String def) {
		List params = ROOTDAOUtils.getROOTDAO().getHibernateTemplate()
				.find("from PfSysParam p where p.id.paramId = ? and p.id.magicId = ?", group, key);
		String value = params.isEmpty() ? null : ((PfSysParam) params.get(0)).getParamValueTx();
		return StringUtils.isBlank(value) ? def : value;
	}
}
