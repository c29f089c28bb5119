/*
 * Deletes a scheduled job from the "TimeTaskManage" dataset, but only when the scheduler reports
 * that the job's group is not running. The entity passed to TimeTaskOperation carries only id and
 * job number, with the "opr" parameter as command. A running job gets an error message in
 * "errorFlag" instead of a delete call.
 */
package com.melvavio.topreport.reportmng.scheduler.updater;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpTimeTaskJob;
import com.melvavio.topreport.reportmng.scheduler.bean.TimeTaskJobBean;
import com.melvavio.topreport.reportmng.scheduler.mng.TimeTaskScheduler;
import com.melvavio.topreport.reportmng.scheduler.operation.TimeTaskOperation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TimeTaskDelUpdater extends BaseUpdate {

	@Override
	public UpdateReturnBean saveOrUpdate(
			MultiUpdateResultBean multiUpdateResultBean,
			HttpServletRequest request, HttpServletResponse response)
			throws AppException {

		UpdateResultBean updateResultBean = multiUpdateResultBean
				.getUpdateResultBeanByID("TimeTaskManage");
		UpdateReturnBean updateReturnBean = new UpdateReturnBean();
		// Only id and job number are copied, which is all the delete path reads; with no submitted
		// row both stay null.
		TRpTimeTaskJob entity = new TRpTimeTaskJob();
		String opr = updateResultBean.getParameter("opr");
		if (updateResultBean.hasNext()) {
			Map map = updateResultBean.next();
			TimeTaskJobBean bean = new TimeTaskJobBean();
			mapToObject(bean, map);
			entity.setId(bean.getId());
			entity.setJobNo(bean.getJobNo());
		}

		try {
			TimeTaskScheduler ts = TimeTaskScheduler.getInstance();
			// The running check is keyed on the job number, not the id.
			boolean isJobRunning = ts.isJobRunning(entity.getJobNo());//任务组是否正在运行
			// A running job is rejected here and the operation is never called, so no record
			// changes.
			if (isJobRunning) {
				String errorFlag = "任务组正在运行,不能删除";
				updateReturnBean.setParameter("errorFlag", errorFlag);
			} else {

				OperationContext oc = new OperationContext();
				oc.setAttribute("cmd", opr);
				oc.setAttribute(TimeTaskOperation.IN_TRpTimeTaskJob, entity);
				// On this path no errorFlag is set in the return bean.
				OPCaller.call(TimeTaskOperation.ID, oc);
			}
		} catch (Exception e) {
			// Any failure, including an AppException from the operation, is rewrapped as a
			// system-module AppException carrying the original message.
			throw new AppException(Module.SYSTEM_MODULE, Rescode.DEFAULT_RESCODE, e.getMessage(), e);
		}
		return updateReturnBean;
	}

}
