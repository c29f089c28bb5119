/*
 * Saves one scheduled job record from the "TimeTaskManage" dataset. It copies the submitted row
 * onto a job entity: a blank one for an add, or the stored one when the "opr" parameter equals
 * TimeTaskOperation.MOD. It then hands the entity and the opr command to the TimeTaskOperation
 * operation. The "errorFlag" the operation leaves in the context is returned to the page.
 */
package com.melvavio.topreport.reportmng.scheduler.updater;

import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpTimeTaskJob;
import com.melvavio.topreport.reportmng.scheduler.bean.TimeTaskJobBean;
import com.melvavio.topreport.reportmng.scheduler.operation.TimeTaskOperation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TimeTaskAddUpdater extends BaseUpdate {

	@Override
	public UpdateReturnBean saveOrUpdate(
			MultiUpdateResultBean multiUpdateResultBean,
			HttpServletRequest request, HttpServletResponse response)
			throws AppException {
		UpdateResultBean updateResultBean = multiUpdateResultBean
				.getUpdateResultBeanByID("TimeTaskManage");
		UpdateReturnBean updateReturnBean = new UpdateReturnBean();
		// Starts blank, so an add writes only the fields set below; with no submitted row this
		// blank entity is still passed to the operation.
		TRpTimeTaskJob entity = new TRpTimeTaskJob();
		String opr = updateResultBean.getParameter("opr");
		if (updateResultBean.hasNext()) {
			Map map = updateResultBean.next();
			TimeTaskJobBean bean = new TimeTaskJobBean();
			mapToObject(bean, map);
			if (TimeTaskOperation.MOD.equals(opr)) {
				// For a modify, the stored record is loaded by id, so columns not copied below
				// keep their stored values.
				entity = (TRpTimeTaskJob) ROOTDAOUtils.getROOTDAO().query(TRpTimeTaskJob.class, bean.getId());
			}
			entity.setId(bean.getId());
			entity.setJobNo(bean.getJobNo());
			entity.setJobName(bean.getJobName());
			// Call type "0" always gets the fixed report-generation class as its process function
			// and ignores any submitted one; other call types use the submitted value.
			if ("0".equals(bean.getCallType())) {
				entity
						.setProcessFunction("com.melvavio.topreport.sysmng.service.GenerateReportJob"); // 设置执行程序
			} else {
				entity.setProcessFunction(bean.getProcessFunction());
			}
			entity.setProcessParam(bean.getProcessParam());
			entity.setDownloadType(bean.getDownloadType());
			entity.setCallType(bean.getCallType());
			// Colons are stripped, so "08:30:00" is stored as "083000"; both start and end time
			// must be present or replaceAll fails on null.
			entity.setStartTime(bean.getStartTime().replaceAll(":", ""));
			entity.setEndTime(bean.getEndTime().replaceAll(":", ""));
			entity.setCronExpression(bean.getCronExpression());
			entity.setExecuteType(bean.getExecuteType());
			// Creator and creation time are set only on add, so a modify keeps the values loaded
			// with the stored record.
			if (!TimeTaskOperation.MOD.equals(opr)) {
				entity.setCreateBy(GlobalInfo.getCurrentInstance().getTlrno());
				entity.setCreateTime(DateUtil.Time14ToString2(GlobalInfo
						.getCurrentInstance().getTxnDate()));
			}
		}
		OperationContext oc = new OperationContext();
		oc.setAttribute("cmd", opr);
		oc.setAttribute(TimeTaskOperation.IN_TRpTimeTaskJob, entity);
		OPCaller.call(TimeTaskOperation.ID, oc);
		// The flag is whatever the operation placed in the context, and may be null when it set
		// none.
		String errorFlag = (String) oc.getAttribute("errorFlag");
		updateReturnBean.setParameter("errorFlag", errorFlag);
		return updateReturnBean;
	}

}
