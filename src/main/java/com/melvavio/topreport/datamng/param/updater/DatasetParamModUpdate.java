/*
 * Turns a posted "DatasetParamInfo" record into an update of a stored dataset parameter. It reads
 * the first record and loads the stored entity by the record's id. Only desc, editorId, dataType
 * and defaultValue are copied from the record, and every other stored field keeps its value. The
 * entity then goes through DatasetParamManageOperation with CMD_UPDATE. An AppException is
 * rethrown as is; any other exception is wrapped in an AppException with SYSTEM_MODULE, the
 * default rescode, its message and its cause.
 */
package com.melvavio.topreport.datamng.param.updater;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.datamng.param.operation.DatasetParamManageOperation;
import com.melvavio.topreport.entity.TRpDatasetParam;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DatasetParamModUpdate extends BaseUpdate { 
	public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean, 
			HttpServletRequest request, HttpServletResponse response ) 
		throws AppException {
		try {
			UpdateReturnBean updateReturnBean = new UpdateReturnBean();
			UpdateResultBean updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("DatasetParamInfo");
			OperationContext oc = new OperationContext();
			TRpDatasetParam entity = null;
			// Only the first record is handled, and any further records are ignored. With no
			// record, CMD is never set and IN_PARAM is null, so the operation matches no branch
			// and does nothing.
			if (updateResultBean.hasNext()) {
	            Map map = updateResultBean.next();
	            oc.setAttribute(DatasetParamManageOperation.CMD, DatasetParamManageOperation.CMD_UPDATE);
	            // Loading the stored row keeps fields such as name, type and refId, and any posted
	            // values for them are dropped.
	            entity = (TRpDatasetParam) ROOTDAOUtils.getROOTDAO().query(TRpDatasetParam.class, (String) map.get("id"));
	            TRpDatasetParam dd = new TRpDatasetParam();
	            // The new object is filled from the map only so that the four copied fields can be
	            // read from it. It is never saved.
	            mapToObject(dd, map);
	            entity.setDesc(dd.getDesc());
	            entity.setEditorId(dd.getEditorId());
	            entity.setDataType(dd.getDataType());
	            entity.setDefaultValue(dd.getDefaultValue());
			}
			oc.setAttribute(DatasetParamManageOperation.IN_PARAM, entity);
			OPCaller.call(DatasetParamManageOperation.ID, oc);
			// The returned bean is the fresh instance created at the start, and nothing is set on
			// it.
			return updateReturnBean;
		} catch (AppException appEx) {
			throw appEx;
		} catch (Exception ex) {
			throw new AppException(com.melvavio.common.err.Module.SYSTEM_MODULE,
					Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
		}
	}
}
