package com.melvavio.topreport.reportmng.publish.getter;

import com.melvavio.ebank.entity.data.mng.RoleInfo;

/**
 * A user group as ReportCatalogGroupGetter lists it: flag tells whether the group holds the
 * catalog or report asked about.
 */
public class TRpRoleInfo extends RoleInfo {

	private boolean flag;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
