/*
 * Re-sends a dataset's definition with its fields and parameters to DatasetManageOperation under
 * CMD_SYNC, together with the HTTP session. The first DatasetInfo row becomes the TRpDataset, and
 * each DatasetFieldQueryEntry and DatasetParamQueryEntry row becomes one field or parameter
 * object. Nothing from the service is copied into the returned bean, so callers get an
 * UpdateReturnBean with no parameters.
 */
package com.melvavio.topreport.datamng.dataset.updater;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DatasetFieldAndParamSyncUpdate extends BaseUpdate {
	@Override
	public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean,HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws AppException {
		try {
			UpdateReturnBean updateReturnBean=new UpdateReturnBean();//错误信息返回对象
			UpdateResultBean updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("DatasetInfo");//获得update对象
			TRpDataset dd = new TRpDataset();
			OperationContext oc = new OperationContext();
			if (updateResultBean.hasNext()) {
				Map map = updateResultBean.next();
				this.mapToObject(dd, map);//前台输入域转成对象
				// Each literal "^p" pair is stripped, so "x^py" becomes "xy"; a null query string
				// is left as is.
				if(dd.getQueryStr()!=null)
	//			对查询语句做特殊处理
				dd.setQueryStr(dd.getQueryStr().replaceAll("\\^p",""));
				}
//			创建数据集字段 
			updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("DatasetFieldQueryEntry");
			TRpDatasetField field = null;
			List<TRpDatasetField> fields = new ArrayList<TRpDatasetField>();
			while (updateResultBean.hasNext()) {
				field = new TRpDatasetField();
				Map map = updateResultBean.next();
				// CMD values set inside the loops are replaced by CMD_SYNC before the call, so the
				// service sees only that command.
				oc.setAttribute("CMD", "CMD_INSERT");
				this.mapToObject(field, map);
				fields.add(field);
			}
			
//			创建数据集参数
			updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("DatasetParamQueryEntry");
			TRpDatasetParam param = null;
			List<TRpDatasetParam> params = new ArrayList<TRpDatasetParam>();
			while (updateResultBean.hasNext()) {
				param = new TRpDatasetParam();
				Map map = updateResultBean.next();
				oc.setAttribute("CMD", "CMD_INSERT");
				this.mapToObject(param, map);
				params.add(param);
			}
			
			oc.setAttribute("CMD", "CMD_SYNC");
			oc.setAttribute("IN_PARAM", dd);
			oc.setAttribute("IN_PARAM2", fields);
			oc.setAttribute("IN_PARAM3", params);
			// The session comes from the base class's getHttpReq(), not from the httpRequest
			// argument.
			oc.setAttribute("IN_PARAM7", this.getHttpReq().getSession());
			OPCaller.call("DatasetManageOperation", oc);
			return updateReturnBean;
		}catch (AppException appEx){
			throw appEx;
		}catch (Exception ex){
			throw new AppException(Module.SYSTEM_MODULE,Rescode.DEFAULT_RESCODE,ex.getMessage(),ex);
		}
	}
}
