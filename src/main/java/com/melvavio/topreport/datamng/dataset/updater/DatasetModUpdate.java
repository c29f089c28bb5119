/*
 * Gathers an edited dataset and its field and parameter lists from the form and passes them to
 * DatasetManageOperation under CMD_UPDATE in one OperationContext. The first DatasetInfo row fills
 * a TRpDataset sent as IN_PARAM, and every DatasetFieldQueryEntry and DatasetParamQueryEntry row
 * becomes one object in the IN_PARAM2 and IN_PARAM3 lists. No output is read back, so the returned
 * bean carries no parameters.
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

public class DatasetModUpdate extends BaseUpdate {
	@Override
	public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean,HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws AppException {
		try {
			UpdateReturnBean updateReturnBean=new UpdateReturnBean();//错误信息返回对象
			UpdateResultBean updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("DatasetInfo");//获得update对象
			TRpDataset dd = new TRpDataset();
			OperationContext oc = new OperationContext();
			// CMD is set before any row is read, so the update is requested even when DatasetInfo
			// is empty, in which case an unfilled TRpDataset is sent.
			oc.setAttribute("CMD", "CMD_UPDATE");
			if (updateResultBean.hasNext()) {
				Map map = updateResultBean.next();
				this.mapToObject(dd, map);//前台输入域转成对象
				// Removes every literal caret-p pair from the query, e.g. "a^pb" becomes "ab".
				if(dd.getQueryStr()!=null)
				dd.setQueryStr(dd.getQueryStr().replaceAll("\\^p",""));
				}
			oc.setAttribute("IN_PARAM", dd);
//			数据集对应字段信息 
			updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("DatasetFieldQueryEntry");
			TRpDatasetField field = new TRpDatasetField();
			List<TRpDatasetField> fields = new ArrayList<TRpDatasetField>();
			while (updateResultBean.hasNext()) {
				Map map = updateResultBean.next();
				// A new object per row keeps list entries separate; the one made before the loop
				// is replaced and never added.
				field = new TRpDatasetField();
				this.mapToObject(field, map);
				fields.add(field);
			}
			oc.setAttribute("IN_PARAM2", fields);
			
			
//			数据集对应参数信息
			updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("DatasetParamQueryEntry");
			TRpDatasetParam param = new TRpDatasetParam();
			List<TRpDatasetParam> params = new ArrayList<TRpDatasetParam>();
			while (updateResultBean.hasNext()) {
				Map map = updateResultBean.next();
				param = new TRpDatasetParam();
				this.mapToObject(param, map);
				params.add(param);
			}
			oc.setAttribute("IN_PARAM3", params);
			OPCaller.call("DatasetManageOperation", oc);
			return updateReturnBean;
		}catch (AppException appEx){
			throw appEx;
		}catch (Exception ex){
			throw new AppException(Module.SYSTEM_MODULE,Rescode.DEFAULT_RESCODE,ex.getMessage(),ex);
		}

	}

}
