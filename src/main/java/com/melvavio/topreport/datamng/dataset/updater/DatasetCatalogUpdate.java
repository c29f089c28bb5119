/*
 * Applies a change to the dataset catalog tree: it reads the action, catalogId, pCatalogId and
 * name parameters of the DatasetCatalogTree entry, builds a TRpDatasetCatalog, and calls
 * DatasetManageOperation with CMD_UPDATETREE. The action, the raw catalogId and the catalog go in
 * as IN_PARAM5, IN_PARAM4 and IN_PARAM6, and the action plus the service's OUT_PARAM come back as
 * action and id.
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
import com.melvavio.topreport.entity.TRpDatasetCatalog;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DatasetCatalogUpdate extends BaseUpdate{
	public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean,HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws AppException {
		try {
			UpdateReturnBean updateReturnBean=new UpdateReturnBean();//错误信息返回对象
			UpdateResultBean updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("DatasetCatalogTree");//获得update对象
			OperationContext oc = new OperationContext();
			String action=updateResultBean.getParameter("action");
			String catalogId=updateResultBean.getParameter("catalogId");String pCatalogId=updateResultBean.getParameter("pCatalogId");
			String name=updateResultBean.getParameter("name");
			TRpDatasetCatalog catalog=new TRpDatasetCatalog();
			catalog.setId(catalogId);catalog.setName(name);
			// Only the exact string "mod" takes pCatalogId as parent; any other action, null
			// included, sets parentId to catalogId itself, e.g. action "add" with catalogId "c1"
			// gives id c1 and parentId c1.
			if("mod".equals(action))  
			catalog.setParentId(pCatalogId);
			else
				catalog.setParentId(catalogId);
			oc.setAttribute("CMD", "CMD_UPDATETREE");//设置标志位
			oc.setAttribute("IN_PARAM5", action);
			oc.setAttribute("IN_PARAM4", catalogId);
			oc.setAttribute("IN_PARAM6", catalog);
			OPCaller.call("DatasetManageOperation", oc);
			updateReturnBean.setParameter("action", action);
			updateReturnBean.setParameter("id", (String)oc.getAttribute("OUT_PARAM"));
			return updateReturnBean;
		}catch (AppException appEx){
			throw appEx;
		}catch (Exception ex){
			throw new AppException(Module.SYSTEM_MODULE,Rescode.DEFAULT_RESCODE,ex.getMessage(),ex);
		}
	}

}
