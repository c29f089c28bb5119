/*
 * Handles create, update and delete of dataset field formats, chosen by the CMD context attribute
 * and applied to the TRpDatasetFieldFormat under IN_PARAM. After each database change, the
 * writable dataset cache from DatasetCacheEngineFactory is updated to match. Insert rejects
 * duplicate names and delete rejects formats still referenced by fields. Update has no check of
 * either kind.
 */
package com.melvavio.topreport.datamng.format.operation;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.topreport.datamng.cache.DatasetCacheEngineFactory;
import com.melvavio.topreport.datamng.format.service.DatasetFieldFormatManageService;
import com.melvavio.topreport.entity.TRpDatasetFieldFormat;

public class DatasetFieldFormatManageOperation extends BaseOperation {

	public static final String ID = "DatasetFieldFormatManageOperation";
	public static final String CMD = "CMD";
	public static final String CMD_QUERY = "CMD_QUERY";
	public static final String CMD_INSERT = "CMD_INSERT";
	public static final String CMD_UPDATE = "CMD_UPDATE";
	public static final String CMD_DELETE = "CMD_DELETE";

	public static final String IN_PARAM = "IN_PARAM";

	public void execute(OperationContext context) throws CommonException {

		String cmd = (String) context.getAttribute(CMD);

		TRpDatasetFieldFormat dd = (TRpDatasetFieldFormat) context.getAttribute(IN_PARAM);

		DatasetFieldFormatManageService service = DatasetFieldFormatManageService.getInstance();

		if (CMD_QUERY.equals(cmd)) {
			// 查询无需处理
		} else if (CMD_INSERT.equals(cmd)) {
			// Exact-name check; RPW0216 carries the rejected name as its argument.
			if (service.isExist(dd.getName())) {
				ExceptionUtil.throwCommonException("RPW0216", new String[] { dd.getName() });
			}
			service.save(dd);
			// The cache is touched only after save returns, so a failed save leaves the cache
			// unchanged.
			DatasetCacheEngineFactory.getInatance().getWritable().putFormat(dd);
		} else if (CMD_UPDATE.equals(cmd)) {

			// Unlike delete, an update is allowed even while dataset fields use this format.
			service.update(dd);
			DatasetCacheEngineFactory.getInatance().getWritable().putFormat(dd);
		} else if (CMD_DELETE.equals(cmd)) {
			// 已使用的格式不能删除
			if (service.isUsed(dd.getId())) {
				ExceptionUtil.throwCommonException("RPW0217");
			}
			service.delete(dd.getId());
			// Evicts the cached format by id once its row is deleted.
			DatasetCacheEngineFactory.getInatance().getWritable().removeFormat(dd.getId());
		}

	}

	/**
	 * Both hooks are intentionally empty.
	 */
	public void afterProc(OperationContext context) throws CommonException {

	}

	public void beforeProc(OperationContext context) throws CommonException {

	}

}
