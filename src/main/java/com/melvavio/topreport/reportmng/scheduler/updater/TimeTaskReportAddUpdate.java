/*
 * Links the reports ticked in the "TimeTaskPublishManage" grid to a scheduled job. Each row whose
 * "select" column is "true" becomes a TRpPublish carrying id, report id, type, name and version.
 * The whole list goes with the job id from the "timeTaskId" parameter to the
 * "TimeTaskReportOperation" operation under the command "add".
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
import com.melvavio.topreport.entity.TRpPublish;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 定时任务配置的报表选中保存
 * 
 */
public class TimeTaskReportAddUpdate extends BaseUpdate {
	/**
	 * 主数据集标识
	 */
	private static final String DATASET_ID = "TimeTaskPublishManage";

	@Override
	public UpdateReturnBean saveOrUpdate(
			MultiUpdateResultBean multiUpdateResultBean,
			HttpServletRequest request, HttpServletResponse response)
			throws AppException {

		try {
			UpdateReturnBean updateReturnBean = new UpdateReturnBean();
			UpdateResultBean updateResultBean = multiUpdateResultBean
					.getUpdateResultBeanByID(DATASET_ID);

			// 获取要操作的列表
			List<TRpPublish> publishList = new ArrayList<TRpPublish>();

			Map<String, String> columnMap = null;
			// 获取定时任务的id
			String timeTaskId = updateResultBean.getParameter("timeTaskId");
			TRpPublish publish = null;
			// Every row is examined; unticked rows are skipped rather than removed.
			while (updateResultBean.hasNext()) {
				columnMap = updateResultBean.next();
				// Each row must carry a "select" value; a missing one throws here and surfaces as
				// a wrapped AppException.
				String select = columnMap.get("select").toString();
				// Only the exact string "true" counts as selected, so "TRUE" or "1" is skipped.
				if ("true".equals(select)) {
					publish = new TRpPublish();
					publish.setId(columnMap.get("id"));
					publish.setReportId(columnMap.get("reportId"));
					publish.setReportType(columnMap.get("reportType"));
					publish.setName(columnMap.get("name"));
					publish.setVersion(columnMap.get("version"));
					publishList.add(publish);
				}
			}

			OperationContext context = new OperationContext();
			// The command is always "add", and the list may be empty when nothing was ticked.
			context.setAttribute("REPORT_CMD", "add");
			context.setAttribute("REPORT_PUBLISH_LIST", publishList);
			context.setAttribute("timeTaskId", timeTaskId);
			OPCaller.call("TimeTaskReportOperation", context);

			return updateReturnBean;
		} catch (AppException appEx) {
			// AppExceptions pass through unchanged so their codes survive; any other exception is
			// wrapped below with its message.
			throw appEx;
		} catch (Exception ex) {
			throw new AppException(Module.SYSTEM_MODULE,
					Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
		}
	}

}
