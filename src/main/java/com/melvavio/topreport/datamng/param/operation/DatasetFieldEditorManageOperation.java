/*
 * Runs one command against a dataset field editor entity. The command is the string stored in the
 * context under CMD, and the entity is the one stored under IN_PARAM. An insert is rejected when
 * the name is already taken; otherwise it gets creator and time stamps and is saved. A delete is
 * refused while any dataset parameter still points at the editor, and an update is saved with no
 * checks. CMD_QUERY, a null command and any unrecognised command fall through every branch and do
 * nothing.
 */
package com.melvavio.topreport.datamng.param.operation;

import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.topreport.datamng.param.service.DatasetFieldEditorManageService;
import com.melvavio.topreport.entity.TRpDatasetFieldEditor;

public class DatasetFieldEditorManageOperation extends BaseOperation {

	public static final String ID = "DatasetFieldEditorManageOperation";
	
	public static final String CMD = "CMD";

	public static final String CMD_QUERY = "CMD_QUERY";

	public static final String CMD_INSERT = "CMD_INSERT";

	public static final String CMD_UPDATE = "CMD_UPDATE";

	public static final String CMD_DELETE = "CMD_DELETE";

	public static final String IN_PARAM = "IN_PARAM";
	
	@Override
	public void execute(OperationContext context) throws CommonException {
		String cmd = (String) context.getAttribute(CMD);
		TRpDatasetFieldEditor dd = (TRpDatasetFieldEditor) context.getAttribute(IN_PARAM);
		DatasetFieldEditorManageService service = DatasetFieldEditorManageService.getInstance();
		if (CMD_QUERY.equals(cmd)) {

		} else if (CMD_INSERT.equals(cmd)) {
			// The name check runs before the stamps are set. RPW0215 is raised with the editor
			// name as its only argument.
			if (service.isExist(dd.getName())) {
				ExceptionUtil.throwCommonException("RPW0215", new String[] { dd.getName() } );
			}
			dd.setCreatedBy(GlobalInfo.getCurrentInstanceWithoutException().getTlrno());
			dd.setCreatedTime(DateUtil.get14Date());
			service.save(dd);
		} else if (CMD_UPDATE.equals(cmd)) {
			// The name is not checked again here, so renaming an editor is not tested against
			// existing names.
			service.update(dd);
		} else if (CMD_DELETE.equals(cmd)) {
			// The service counts the editor as used when any TRpDatasetParam row has an editorId
			// equal to this id.
			if (service.isUsed(dd.getId())) {
				ExceptionUtil.throwCommonException("RPW0203");
			}
			service.delete(dd.getId());
		}
	}

	/**
	 * This hook and beforeProc are empty, so all the work is in execute.
	 */
	@Override
	public void afterProc(OperationContext context) throws CommonException {

	}

	@Override
	public void beforeProc(OperationContext context) throws CommonException {

	}

}
