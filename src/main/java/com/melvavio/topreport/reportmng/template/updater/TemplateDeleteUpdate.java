/*
 * Handles a delete request from the "templateMng" grid by reading only the first submitted row.
 * From that row it builds a TRpTemplate that carries just the id, and runs the
 * "Template.TemplateOperation" operation with a DEL_LIST holding that one entity. It then passes
 * the operation's "isReference" attribute back to the page as a string parameter.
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
 * 模板删除
 */
public class TemplateDeleteUpdate extends BaseUpdate {

	public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean, HttpServletRequest request,
			HttpServletResponse response) throws AppException {
		try {
			UpdateReturnBean updateReturnBean = new UpdateReturnBean();
			/**
			 * 取齐多行更新的值
			 */
			UpdateResultBean updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("templateMng");
			// The list holds one entry when a row was submitted and stays empty otherwise, and the
			// operation receives it either way.
			List<Object> delList = new ArrayList<Object>();
			TRpTemplate module = new TRpTemplate();
			// 只取第一条记录
			if (updateResultBean.hasNext()) {
				// Only the id is copied from the row map, so every other field of the entity keeps
				// its default.
				module = new TRpTemplate();
				Map map = updateResultBean.next();
				String id=(String)map.get("id");
				module.setId(id);
				delList.add(module);
			}

			/**
			 * 业务逻辑调用
			 */
			OperationContext opContext = new OperationContext();
			opContext.setAttribute("DEL_LIST", delList);
			OPCaller.call("Template.TemplateOperation", opContext);
			// The operation may set isReference on the context. If it doesn't, the parameter is
			// still set, as an empty string, so the page always receives it.
			if(opContext.getAttribute("isReference")!=null){
				String isReference=opContext.getAttribute("isReference").toString();
				updateReturnBean.setParameter("isReference", isReference);
			}else{

				updateReturnBean.setParameter("isReference", "");
			}
			
			/**
			 * 退出
			 */
			return updateReturnBean;

		} catch (AppException appEx) {
			// AppException passes through unchanged. Any other exception is wrapped with the
			// system module and default result code, keeping its message and cause.
			throw appEx;
		} catch (Exception ex) {
			throw new AppException(Module.SYSTEM_MODULE, Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
		}
	}

}
