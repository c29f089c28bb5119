/*
 * Runs the create, update, delete and connection-check commands for report data sources, picked by
 * the CMD context attribute and applied to the TRpDatasource stored under IN_PARAM. Each command
 * delegates to DatasourceManageService for uniqueness, usage, validation and persistence checks.
 * Update and delete also call TopConnectionFactory after the database row changes, and Proxool
 * errors there are rethrown as CommonException. A query or any unrecognised command does nothing.
 */
package com.melvavio.topreport.datamng.datasource.operation;

import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.topreport.common.TopConnectionFactory;
import com.melvavio.topreport.datamng.datasource.service.DatasourceManageService;
import com.melvavio.topreport.entity.TRpDatasource;

import org.logicalcobwebs.proxool.ProxoolException;

public class DatasourceManageOperation extends BaseOperation {

	public static final String ID = "DatasourceManageOperation";
	/**
	 * Context attribute key whose string value is compared with the CMD_* constants below.
	 */
	public static final String CMD = "CMD";
	public static final String CMD_QUERY = "CMD_QUERY";
	public static final String CMD_INSERT = "CMD_INSERT";
	public static final String CMD_UPDATE = "CMD_UPDATE";
	public static final String CMD_DELETE = "CMD_DELETE";
	public static final String CMD_VALID = "CMD_VALID";
	
	/**
	 * Context attribute key for the TRpDatasource being acted on; every branch except query
	 * dereferences it.
	 */
	public static final String IN_PARAM = "IN_PARAM";

	public void execute(OperationContext context) throws CommonException {

		String cmd = (String) context.getAttribute(CMD);

		TRpDatasource dd = (TRpDatasource) context.getAttribute(IN_PARAM);

		DatasourceManageService service = DatasourceManageService.getInstance();

		if (CMD_QUERY.equals(cmd)) {
			// 查询无需处理
		} else if (CMD_INSERT.equals(cmd)) {
			// Duplicate names are rejected before validate runs, so no connection test is made for
			// a name that already exists.
			if (service.isExist(dd.getName())) {
				ExceptionUtil.throwCommonException("RPW0101", new String[] { dd.getName() });
			}
			service.validate(dd);
			// The creator and a 14-character timestamp are set here because
			// DatasourceManageService.save stores the object without stamping it.
			dd.setCreatedBy(GlobalInfo.getCurrentInstanceWithoutException().getTlrno());
			dd.setCreatedTime(DateUtil.get14Date());
			service.save(dd);
		} else if (CMD_UPDATE.equals(cmd)) {

			// 已使用的数据源不能修改
			if (service.isUsed(dd.getId())) {
				ExceptionUtil.throwCommonException("RPW0106");
			}
			service.validate(dd);
			// The row is written first, and only then is TopConnectionFactory given the new
			// definition.
			service.update(dd);
			try {
				TopConnectionFactory.updateDatasource(dd);
			} catch (ProxoolException e) {
				ExceptionUtil.throwCommonException("update datasource ERROR");
			}
		} else if (CMD_DELETE.equals(cmd)) {

			// 已使用的数据源不能删除
			if (service.isUsed(dd.getId())) {
				ExceptionUtil.throwCommonException("RPW0105");
			}
			// Deletes the stored row, then drops the data source from TopConnectionFactory by the
			// same id.
			service.delete(dd.getId());
			try {
				TopConnectionFactory.removeDatasource(dd.getId());
			} catch (ProxoolException e) {
				ExceptionUtil.throwCommonException("remove datasource ERROR");
			}
		}else if (CMD_VALID.equals(cmd)){
			// Connection check only: nothing is saved, and validation failures surface as the
			// CommonException from the service.
			service.validate(dd);
		}

	}

	/**
	 * Both hooks are intentionally empty; all work happens in execute.
	 */
	public void afterProc(OperationContext context) throws CommonException {

	}

	public void beforeProc(OperationContext context) throws CommonException {

	}


}
