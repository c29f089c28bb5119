package com.melvavio.ebank.entity.dao.mng;

import com.melvavio.ebank.entity.data.mng.TblCronTaskJobLog;

/**
 * Writes the log rows of the timed tasks.
 */
public interface ITblCronTaskJobLogDAO {

	public void save(TblCronTaskJobLog log);
}
