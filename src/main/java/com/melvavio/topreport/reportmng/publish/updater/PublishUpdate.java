/*
 * Passes a "publishMng" submission to Publish.PublishOperation, with the "opr" parameter as
 * PUBLISH_CMD. For "cancelReport" it builds id-only TRpPublish objects from the "@"-separated
 * idString; for "renewed" it builds one TRpPublish with id and new begin and end dates from the
 * first record. AppException is rethrown unchanged and other exceptions are wrapped with the
 * default rescode.
 */
package com.melvavio.topreport.reportmng.publish.updater;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpPublish;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PublishUpdate extends BaseUpdate {
	
	@SuppressWarnings("unchecked")
	public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean,
			HttpServletRequest request, HttpServletResponse response) throws AppException {
		try {
			UpdateReturnBean updateReturnBean = new UpdateReturnBean();
			UpdateResultBean updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("publishMng");
			String opr = updateResultBean.getParameter("opr");
			
			TRpPublish publish = null;
			List<TRpPublish> publishList = new ArrayList<TRpPublish>();
			
			// A null or empty idString leaves the list empty; "X@Y" gives two objects with ids X
			// and Y.
			if("cancelReport".equals(opr)){
				String idString = updateResultBean.getParameter("idString");
				if(idString!=null && !"".equals(idString)){
					String[] idArray = idString.split("@");
					for(int i=0; i<idArray.length; i++){
						publish = new TRpPublish();
						publish.setId(idArray[i]);
						publishList.add(publish);
					}					
				}
			}
			
			// Only the first record is read; with none, publish stays null.
			if("renewed".equals(opr)){
				if (updateResultBean.hasNext()) {
					Map<String, String> parameters = updateResultBean.next();
					publish = new TRpPublish();
					publish.setId(parameters.get("id"));
					publish.setBeginDate(parameters.get("beginDate"));
					publish.setEndDate(parameters.get("endDate"));
				}
			}
			
			OperationContext context = new OperationContext();
			// Both attributes are always set: for "cancelReport" REPORT_PUBLISH holds the last
			// object built in the loop, or null if none, and for "renewed" the list is empty.
			context.setAttribute("REPORT_PUBLISH", publish);
			context.setAttribute("report_publish_list", publishList);
			// Any other opr value is passed through as given, with publish null and an empty list.
			context.setAttribute("PUBLISH_CMD",opr);
			OPCaller.call("Publish.PublishOperation", context);
			return updateReturnBean;
		}catch(AppException appEx){
			throw appEx;
		} catch (Exception ex) {
			throw new AppException(Module.SYSTEM_MODULE, Rescode.DEFAULT_RESCODE, ex
					.getMessage(), ex);
		}		
	}
}
