/*
 * Fetches the job list from the timed-task scheduler service singleton and returns it as the query
 * result, logging the teller number, branch code and number of jobs returned.
 */
package com.melvavio.topreport.reportmng.scheduler.getter;

import com.melvavio.commquery.result.Result;
import com.melvavio.commquery.result.ResultMng;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.reportmng.scheduler.service.TimeTaskJobSchedulerService;

import java.util.List;

/**
 * 监控定时任务状态-实现类
 */
public class TimeTaskJobGetter extends BaseGetter {

	@Override
	public Result call() throws AppException {

		TimeTaskJobSchedulerService schedulerMng = TimeTaskJobSchedulerService.getInstance();
		List joblist = schedulerMng.getAllJobList();

		ResultMng.fillResultByList(getCommonQueryBean(), getCommQueryServletRequest(), joblist, this.getResult());
		GlobalInfo ti = GlobalInfo.getCurrentInstanceWithoutException();
		logger.info("Getter.log", new String[] { ti.getTlrno(), ti.getBrcode(), "  定时任务管理   ", joblist.size() + "" });

		// The content set by fillResultByList is overwritten with the full list and the page count
		// is forced to 1, so every job appears on a single page; init runs only after both are
		// set.
		this.result.setContent(joblist);
		this.result.getPage().setTotalPage(1);
		this.result.init();
		return this.result;

	}
}
