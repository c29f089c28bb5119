/*
 * Runs one command against a dataset parameter, using the same CMD and IN_PARAM keys as the editor
 * operation. It adds CMD_SYNC, which rebuilds a dataset's generated parameters. An insert rejects
 * a duplicate name with RPW0201, and its name test covers parameters of every dataset. The delete
 * guard calls a service isUsed that returns false unconditionally, so RPW0203 is not raised here.
 * CMD_SYNC reads the dataset id from IN_PARAM_ID and ignores the IN_PARAM entity.
 */
package com.melvavio.topreport.datamng.param.operation;

import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.topreport.datamng.dataset.service.DatasetManageService;
import com.melvavio.topreport.datamng.param.service.DatasetParamManageService;
import com.melvavio.topreport.entity.TRpDatasetParam;

import java.util.ArrayList;
import java.util.List;

public class DatasetParamManageOperation extends BaseOperation {

	public static final String ID = "DatasetParamManageOperation";

	public static final String CMD = "CMD";

	public static final String CMD_QUERY = "CMD_QUERY";

	public static final String CMD_INSERT = "CMD_INSERT";

	public static final String CMD_UPDATE = "CMD_UPDATE";

	public static final String CMD_DELETE = "CMD_DELETE";

	public static final String CMD_SYNC = "CMD_SYNC";

	public static final String IN_PARAM = "IN_PARAM";

	/**
	 * Context key holding the dataset id, which only CMD_SYNC reads.
	 */
	public static final String IN_PARAM_ID = "IN_PARAM_ID";

	@Override
	public void execute(OperationContext context) throws CommonException {
		String cmd = (String) context.getAttribute(CMD);
		TRpDatasetParam dd = (TRpDatasetParam) context.getAttribute(IN_PARAM);
		DatasetParamManageService service = DatasetParamManageService.getInstance();
		if (CMD_QUERY.equals(cmd)) {

		} else if (CMD_INSERT.equals(cmd)) {
			if (service.isExist(dd.getName())) {
				ExceptionUtil.throwCommonException("RPW0201", new String[] { dd.getName() } );
			}
			// The creator is the getTlrno value of the current GlobalInfo instance, and the time
			// comes from DateUtil.get14Date. Both are set only on insert.
			dd.setCreatedBy(GlobalInfo.getCurrentInstanceWithoutException().getTlrno());
			dd.setCreatedTime(DateUtil.get14Date());
			service.save(dd);
		} else if (CMD_UPDATE.equals(cmd)) {
			service.update(dd);
		} else if (CMD_DELETE.equals(cmd)) {
			if (service.isUsed(dd.getId())) {
				ExceptionUtil.throwCommonException("RPW0203");
			}
			service.delete(dd.getId());
		} else if (CMD_SYNC.equals(cmd)) {
			String datasetId = (String) context.getAttribute(IN_PARAM_ID);
			// The delete runs before regeneration, so this dataset's existing type '1' rows are
			// gone when the new list is handed over. Parameters of other types are kept.
			service.deleteAllParams(datasetId);
			DatasetManageService datasetService = DatasetManageService.getInstance();
			// The dataset is loaded by id, and genParams derives the parameter list from it.
			// updateFieldsAndParams then receives an empty field list alongside the generated
			// parameters.
			List<TRpDatasetParam> list = datasetService.genParams(datasetService.load(datasetId));
			datasetService.updateFieldsAndParams(new ArrayList<>(), list);
		}
	}

	@Override
	public void afterProc(OperationContext context) throws CommonException {

	}

	@Override
	public void beforeProc(OperationContext context) throws CommonException {

	}

}
