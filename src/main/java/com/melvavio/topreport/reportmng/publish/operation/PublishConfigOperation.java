/*
 * Routes a TRpPublishConfig from the operation context to PublishConfigService. The context's CMD
 * value picks createPublish or updatePublish, and the config is read from IN_PARAM.
 */
package com.melvavio.topreport.reportmng.publish.operation;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.topreport.entity.TRpPublishConfig;
import com.melvavio.topreport.reportmng.publish.service.PublishConfigService;

/**
 * Stores and changes a day window (beginDay, endDay as MMdd) of a dated publish, inside which
 * PublishViewAction shows it.
 */
public class PublishConfigOperation extends BaseOperation {

	public static final String ID = "PublishConfigOperation";
	public static final String CMD = "CMD";
	public static final String CMD_INSERT = "CMD_INSERT";
	public static final String CMD_UPDATE = "CMD_UPDATE";
	public static final String IN_PARAM = "IN_PARAM";

	public void beforeProc(OperationContext context) throws CommonException {

	}

	/**
	 * Any other CMD value, null included, does nothing and throws nothing; constant.equals(cmd)
	 * keeps null safe.
	 */
	public void execute(OperationContext context) throws CommonException {
		String cmd = (String) context.getAttribute(CMD);
		// If IN_PARAM holds another type, the cast throws ClassCastException; a null config is
		// passed straight to the service.
		TRpPublishConfig config = (TRpPublishConfig) context.getAttribute(IN_PARAM);
		if (CMD_INSERT.equals(cmd)) {
			PublishConfigService.getInstance().createPublish(config);
		} else if (CMD_UPDATE.equals(cmd)) {
			PublishConfigService.getInstance().updatePublish(config);
		}
	}

	public void afterProc(OperationContext context) throws CommonException {

	}
}
