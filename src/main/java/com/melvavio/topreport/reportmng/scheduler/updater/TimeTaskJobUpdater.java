/*
 * Collects every row of the "TimeTaskScheduler" dataset into insert, update and delete lists. Each
 * row is sorted by its record state. All three lists go together in one call to
 * TimeTaskJobManageOperation, which receives them even when some are empty. Nothing is written to
 * the returned bean.
 */
package com.melvavio.topreport.reportmng.scheduler.updater;

import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.reportmng.scheduler.bean.TimeTaskJobBean;
import com.melvavio.topreport.reportmng.scheduler.operation.TimeTaskJobManageOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TimeTaskJobUpdater extends BaseUpdate {

	@Override
	public UpdateReturnBean saveOrUpdate(
			MultiUpdateResultBean multiUpdateResultBean,
			HttpServletRequest request, HttpServletResponse response)
			throws AppException {
		UpdateResultBean updateResultBean = multiUpdateResultBean
				.getUpdateResultBeanByID("TimeTaskScheduler");
		UpdateReturnBean updateReturnBean = new UpdateReturnBean();

		List updateList = new ArrayList(); // 修改的任务
		List delList = new ArrayList(); // 删除的任务
		List insertList = new ArrayList(); // 添加的任务

		// Every submitted row is read; the record state queried inside belongs to the row just
		// returned by next().
		while (updateResultBean.hasNext()) {
			Map map = updateResultBean.next();
			TimeTaskJobBean entity = new TimeTaskJobBean();
			mapToObject(entity, map);

			// 记录状态：1新增，2修改，3删除
			int state = updateResultBean.getRecodeState();
			// States other than 1, 2 and 3, such as an unchanged row, match no case and the row is
			// dropped.
			switch (state) {
			case 1: {
				insertList.add(entity);
				break;
			}
			case 2: {
				updateList.add(entity);
				break;
			}
			case 3: {
				delList.add(entity);
				break;
			}
			}
		}
		// 提交参数到Operation
		OperationContext oc = new OperationContext();
		// All three lists are always set, so the operation can rely on each key being present,
		// possibly as an empty list.
		oc.setAttribute(TimeTaskJobManageOperation.IN_DELETE_LIST, delList);
		oc.setAttribute(TimeTaskJobManageOperation.IN_INSERT_LIST, insertList);
		oc.setAttribute(TimeTaskJobManageOperation.IN_UPDATE_LIST, updateList);
		OPCaller.call(TimeTaskJobManageOperation.ID, oc);
		// Returns an empty bean; errors surface only as exceptions from the operation call.
		return updateReturnBean;
	}
}
