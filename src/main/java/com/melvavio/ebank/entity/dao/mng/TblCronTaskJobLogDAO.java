/*
 * Saves the log rows of timed tasks through _BaseRootDAO, whose findAll loads every
 * TblCronTaskJobLog row.
 */
package com.melvavio.ebank.entity.dao.mng;

import com.melvavio.ebank.entity.data.mng.TblCronTaskJobLog;

public class TblCronTaskJobLogDAO extends _BaseRootDAO implements ITblCronTaskJobLogDAO {

	public Class getReferenceClass() {
		return TblCronTaskJobLog.class;
	}

	public void save(TblCronTaskJobLog log) {
		super.save(log);
	}
}
