package com.melvavio.commquery.config.bean.base;

/**
 * The configuration of one CommQuery id (a getter or an updater).
 */
public interface ICommonQueryBaseBean {

	public String getId();
}
