/*
 * Turns the rows of the catalogManage result bean into insert, update and delete lists of
 * TRpCatalog. It runs the catalog operation on these lists through OPCaller and returns a new
 * UpdateReturnBean.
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
 * 目录管理更新
 */
public class CatalogUpdate extends BaseUpdate{

	public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean,HttpServletRequest request,HttpServletResponse response) throws AppException{
		
		try {
			UpdateReturnBean updateRet = new UpdateReturnBean();

			UpdateResultBean updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("catalogManage");
			
			List updateList = new ArrayList();			
			List insertList = new ArrayList();
			List delList 	= new ArrayList();		

			TRpCatalog catalogInfo = new TRpCatalog();

			// 将UpdateResultBean中的封装的数据录入到数据库中
			while (updateResultBean.hasNext()) {
				// Each row needs its own new object, because the lists keep references; reusing
				// one instance would leave every entry holding the last row's data.
				catalogInfo = new TRpCatalog();
				mapToObject(catalogInfo,updateResultBean.next());
				
				/* 如果是新增数据 */
				if (1 == updateResultBean.getRecodeState()) {
					// Record state 1 marks a new row, 2 an edited row and 3 a deleted row; rows
					// with any other state are dropped.
					insertList.add(catalogInfo);
				}else if (2 == updateResultBean.getRecodeState()) {
					updateList.add(catalogInfo);
					
				}else if (3 == updateResultBean.getRecodeState()) {
					delList.add(catalogInfo);
				}
			}
			// These keys must match the constants that CatalogOperation uses to read the lists
			// back.
			OperationContext ctx = new OperationContext();
			ctx.setAttribute("INSERT_LIST", insertList);
			ctx.setAttribute("UPDATE_LIST", updateList);
			ctx.setAttribute("DEL_LIST", delList);

			OPCaller.call("Catalog.CatalogOperation", ctx);

			return updateRet;
		} catch (AppException appEx) {
			throw appEx;
		} catch (Exception ex) {
			// Any other exception is wrapped in a system-module AppException with the default
			// code, keeping its message and cause, while an AppException is rethrown unchanged.
			throw new AppException(Module.SYSTEM_MODULE,Rescode.DEFAULT_RESCODE,ex.getMessage(),ex);
		}
	}
}
