/*
 * Works the same way as CatalogUpdate but reads the oneCatalogManage result bean. It sorts its
 * rows into insert, update and delete lists of TRpCatalog, hands them to the catalog operation
 * through OPCaller, and returns a new UpdateReturnBean.
 */
package com.melvavio.topreport.reportmng.catalog.updater;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpCatalog;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 单个目录管理更新
 *
 */
public class OneCatalogUpdate extends BaseUpdate{

	public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean,HttpServletRequest request,HttpServletResponse response) throws AppException{

		try {
			UpdateReturnBean updateRet = new UpdateReturnBean();

			UpdateResultBean updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("oneCatalogManage");

			List updateList = new ArrayList();
			List insertList = new ArrayList();
			List delList 	= new ArrayList();

			TRpCatalog catalogInfo = new TRpCatalog();

			// 将UpdateResultBean中的封装的数据录入到数据库中
			while (updateResultBean.hasNext()) {
				// A new object is created for every row, since each list entry must be a separate
				// reference rather than one shared, overwritten instance.
				catalogInfo = new TRpCatalog();
				mapToObject(catalogInfo,updateResultBean.next());

				/* 如果是新增数据 */
				if (1 == updateResultBean.getRecodeState()) {
					// State 1 rows are inserts, 2 are updates and 3 are deletes; any other state
					// is ignored.
					insertList.add(catalogInfo);
				}else if (2 == updateResultBean.getRecodeState()) {
					updateList.add(catalogInfo);
				}else if (3 == updateResultBean.getRecodeState()) {
					delList.add(catalogInfo);
				}
			}
			// CatalogOperation reads these three lists back by the same key strings, so the names
			// have to stay in step with its constants.
			OperationContext ctx = new OperationContext();
			ctx.setAttribute("INSERT_LIST", insertList);
			ctx.setAttribute("UPDATE_LIST", updateList);
			ctx.setAttribute("DEL_LIST", delList);

			OPCaller.call("Catalog.CatalogOperation", ctx);

			return updateRet;
		} catch (AppException appEx) {
			throw appEx;
		} catch (Exception ex) {
			// Other exceptions become a system-module AppException with the default code, keeping
			// the original message and cause; an AppException passes through as is.
			throw new AppException(Module.SYSTEM_MODULE,Rescode.DEFAULT_RESCODE,ex.getMessage(),ex);
		}
	}
}
