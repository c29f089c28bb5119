/*
 * Turns the edited rows of the "templateMng" grid into TRpTemplate entities. It sorts each entity
 * by the row's record state into insert, update or delete lists, then hands all three lists to the
 * "Template.TemplateOperation" operation in one call. The return bean carries no parameters, so a
 * failure only reaches the caller as an AppException.
 */
package com.melvavio.topreport.reportmng.template.updater;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 模板更新
 */
public class TemplateUpdate  extends BaseUpdate{

	public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean, HttpServletRequest request,
			HttpServletResponse response) throws AppException {
		try {
			UpdateReturnBean updateReturnBean = new UpdateReturnBean();
			
			/**
			 * 取齐多行更新的值
			 */
			UpdateResultBean updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("templateMng");
			List<Object> updateList = new ArrayList<Object>();
			List<Object> insertList = new ArrayList<Object>();
			List<Object> delList = new ArrayList<Object>();
			TRpTemplate module = new TRpTemplate();
			// Walks every submitted row, unlike the delete updater, which reads only the first
			// one.
			while (updateResultBean.hasNext()) {
				// A fresh entity per row keeps each list entry independent. Reusing one object
				// would leave every entry pointing at the last row's values.
				module = new TRpTemplate();
				Map map = updateResultBean.next();
				build(module, map);
				// Read after next(), so the state belongs to the row just fetched.
				int dbState = updateResultBean.getRecodeState();
				// 1:新增 2:修改 3:删除
				switch (dbState) {
				case 1:
					insertList.add(module);
					break;
				case 2:
					updateList.add(module);
					break;
				case 3:
					delList.add(module);
					break;
				}
			}

			/**
			 * 业务逻辑调用
			 */
			OperationContext opContext = new OperationContext();
			// All three lists are set even when empty.
			opContext.setAttribute("INSERT_LIST", insertList);
			opContext.setAttribute("UPDATE_LIST", updateList);
			opContext.setAttribute("DEL_LIST", delList);
			OPCaller.call("Template.TemplateOperation", opContext);
			
			/**
			 * 退出
			 */
			return updateReturnBean;

		} catch (AppException appEx) {
			throw appEx;
		} catch (Exception ex) {
			throw new AppException(Module.SYSTEM_MODULE, Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
		}
	}
	
	/**
	 * Copies the row map into the entity's fields through BaseUpdate.mapToObject.
	 */
	public void build(TRpTemplate module, Map map) {
		mapToObject(module, map);
	}

}
