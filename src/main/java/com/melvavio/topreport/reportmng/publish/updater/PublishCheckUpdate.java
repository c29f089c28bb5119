/*
 * Turns one approval submission into a batch of TRpPublishCheck records and passes them to
 * PublishCheckOperation under the command APPROVE_REPORT. The result and remark come from the
 * first record of the "publishApprove" dataset, and the "idString" parameter holds publish ids
 * separated by "@"; each id gets its own check with the same result, remark, current teller number
 * and timestamp. AppException is rethrown as is and any other exception is wrapped in one.
 */
package com.melvavio.topreport.reportmng.publish.updater;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.adhoc.utils.DateFormatUtils;
import com.melvavio.topreport.entity.TRpPublishCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PublishCheckUpdate extends BaseUpdate {	
	private static final String COMMON_DATASET_ID ="publishApprove";
	private String dataset_id = null; 
	
	@SuppressWarnings("unchecked")
	public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean,
			HttpServletRequest request, HttpServletResponse response) throws AppException {
		try {
			UpdateReturnBean updateReturnBean = new UpdateReturnBean();
			UpdateResultBean updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID(COMMON_DATASET_ID);		
			TRpPublishCheck publishCheck = null;
			List<TRpPublishCheck> publishCheckList = new ArrayList<TRpPublishCheck>();
			// Only the first record is read; with no record the list stays empty and the operation
			// is still called with it.
			if (updateResultBean.hasNext()) {
				Map map = updateResultBean.next();
				String approveResult = (String) map.get("approveResult");
				String approveRemark = (String) map.get("approveRemark");
				String idString = updateResultBean.getParameter("idString");
				// For example, "A@B" splits into two ids and yields two checks; a missing idString
				// makes split throw, which the generic catch turns into an AppException.
				String[] idArray = idString.split("@");
				for(int i=0; i<idArray.length; i++){
					publishCheck = new TRpPublishCheck();
					publishCheck.setPublishId(idArray[i]);
					publishCheck.setCheckStatus(approveResult);
					publishCheck.setDesc(approveRemark);
					// Each check is stamped with the teller number of the current GlobalInfo
					// instance and a timestamp from DateFormatUtils.formatDefault.
					publishCheck.setCreatedBy(GlobalInfo.getCurrentInstance().getTlrno());
					publishCheck.setCreatedTime(DateFormatUtils.formatDefault());
					publishCheckList.add(publishCheck);
				}
			}
			OperationContext context = new OperationContext();
			context.setAttribute("cmd", "APPROVE_REPORT");
			context.setAttribute("publish_check_list", publishCheckList);			
			OPCaller.call("PublishCheckOperation", context);
			// The return bean is sent back with nothing set on it.
			return updateReturnBean;
		}catch(AppException appEx){
			throw appEx;
		} catch (Exception ex) {
			throw new AppException(Module.SYSTEM_MODULE, Rescode.DEFAULT_RESCODE, ex
					.getMessage(), ex);
		}		
	}
}
