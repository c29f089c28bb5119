/*
 * Records a review decision for each submitted publish record and moves that publish record to a
 * reviewed state. execute reads a list of check entries from the context and loads the matching
 * publish record through PublishService. Only when the command is "APPROVE_REPORT" does it store
 * the check, copying in the report id and name, then set the publish status, stamp the current
 * teller and time, and save it.
 */
package com.melvavio.topreport.reportmng.publish.operation;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.topreport.adhoc.utils.DateFormatUtils;
import com.melvavio.topreport.entity.TRpPublish;
import com.melvavio.topreport.entity.TRpPublishCheck;
import com.melvavio.topreport.reportmng.publish.service.PublishService;

import java.util.List;

public class PublishCheckOperation extends BaseOperation {
	public static final String ID = "PublishCheckOperation";
	public static final String CMD = "cmd";
	public static final String APPRESULT = "approveResult";
	public static final String APPREMARK = "approveRemark";
	public static final String PUBLISH_CHECK_LIST = "publish_check_list";

	public void beforeProc(OperationContext context) throws CommonException {
		
	}

	public void execute(OperationContext context) throws CommonException {
		// The list must be present in the context; a null list stops the loop with a
		// NullPointerException.
		List<TRpPublishCheck> publishCheckList = (List<TRpPublishCheck>)context.getAttribute(PUBLISH_CHECK_LIST);
		for(TRpPublishCheck publishCheck : publishCheckList){
			// The publish record is loaded before the command test, so it is also fetched for
			// other commands.
			TRpPublish publish = PublishService.getInstance().getPublishById(publishCheck.getPublishId());
			if ("APPROVE_REPORT".equals(context.getAttribute(CMD))) {
				
				publishCheck.setReportId(publish.getReportId());
				publishCheck.setName(publish.getName());
				PublishService.getInstance().createPublishCheck(publishCheck);
				//修改reportPublish
				if("01".equals(publishCheck.getCheckStatus()))
					publish.setStatus("2");//2--复核通过
				// A check status other than "01" or "02" leaves the publish status unchanged, but
				// the confirmer, time and update still apply.
				if("02".equals(publishCheck.getCheckStatus()))
					publish.setStatus("3");//3--复核回退
				publish.setConfirmBy(GlobalInfo.getCurrentInstance().getTlrno());
				publish.setConfirmTime(DateFormatUtils.formatDefault());
			
				PublishService.getInstance().updatePublish(publish);
				
			}
		}
	}

	public void afterProc(OperationContext context) throws CommonException {

	}

}
