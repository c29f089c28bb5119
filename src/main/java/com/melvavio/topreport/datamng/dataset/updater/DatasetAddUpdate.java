/*
 * Collects a new dataset from a multi-part form submission and hands it to DatasetManageOperation
 * for insertion. The first DatasetInfo row becomes a TRpDataset, every DatasetFieldQueryEntry and
 * DatasetParamQueryEntry row becomes one field or parameter object, and all three go into one
 * OperationContext as IN_PARAM, IN_PARAM2 and IN_PARAM3. The service's OUT_PARAM comes back to the
 * page as dsId.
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

public class DatasetAddUpdate extends BaseUpdate {
	@Override
	public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean,HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws AppException {
		try {
			UpdateReturnBean updateReturnBean=new UpdateReturnBean();//错误信息返回对象
			UpdateResultBean updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("DatasetInfo");//获得update对象
			TRpDataset dd = new TRpDataset();
			OperationContext oc = new OperationContext();
			// Only the first DatasetInfo row is read; if there is none, CMD is never set and an
			// unfilled TRpDataset is still passed as IN_PARAM.
			if (updateResultBean.hasNext()) {
				Map map = updateResultBean.next();
				oc.setAttribute("CMD", "CMD_INSERT");
				this.mapToObject(dd, map);//前台输入域转成对象
				
			// The regex \^p matches a literal caret followed by p, so every such pair is removed,
			// e.g. "a^pb" becomes "ab"; the catalogId line below sits outside this if and runs
			// even when the query string is null.
			if(dd.getQueryStr()!=null)
				dd.setQueryStr(dd.getQueryStr().replaceAll("\\^p",""));
				dd.setCatalogId(updateResultBean.getParameter("catalogId"));
			}
//			创建数据集字段 
			updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("DatasetFieldQueryEntry");
			TRpDatasetField field = new TRpDatasetField();
			List<TRpDatasetField> fields = new ArrayList<TRpDatasetField>();
			while (updateResultBean.hasNext()) {
				Map map = updateResultBean.next();
				// A fresh object per row keeps each list entry distinct; with no rows the list
				// stays empty but is still passed.
				field = new TRpDatasetField();
				this.mapToObject(field, map);
				fields.add(field);
			}
			oc.setAttribute("IN_PARAM2", fields);
			
			
//			创建数据集参数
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
			
			oc.setAttribute("IN_PARAM", dd);
			OPCaller.call("DatasetManageOperation", oc);
			// If OUT_PARAM is not a String the cast throws ClassCastException, which the catch
			// below wraps in an AppException.
			updateReturnBean.setParameter("dsId", (String)oc.getAttribute("OUT_PARAM"));
			return updateReturnBean;
		}catch (AppException appEx){
			throw appEx;
		}catch (Exception ex){
			throw new AppException(Module.SYSTEM_MODULE,Rescode.DEFAULT_RESCODE,ex.getMessage(),ex);
		}

	}

}
