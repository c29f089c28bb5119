/*
 * Saves a batch of report edits in one operation call. Each record under reportMng is copied into
 * its own TRpReport through mapToObject and sorted by its record state into the insert, update or
 * delete list. All three lists, empty or not, are handed together to Report.ReportOperation.
 */
package com.melvavio.topreport.reportmng.build.updater;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportUpdate extends BaseUpdate {

	@SuppressWarnings("unchecked")
	@Override
	public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean,
			HttpServletRequest request, HttpServletResponse response)
			throws AppException {

		try {

			UpdateReturnBean updateReturnBean = new UpdateReturnBean();// 返回参数
			UpdateResultBean updateResultBean = multiUpdateResultBean
					.getUpdateResultBeanByID("reportMng");// 取得参数

			List updateList = new ArrayList();
			List insertList = new ArrayList();
			List delList = new ArrayList();

			TRpReport report = new TRpReport();
			while (updateResultBean.hasNext()) {
				// A new entity per record keeps every list entry distinct. Reusing one object
				// would make every entry show the last record's values.
				report = new TRpReport();
				Map<String, String> param = updateResultBean.next();

				// 赋值
				mapToObject( report, param );
				
				// 1: 新增, 2: 修改, 3: 删除
				switch (updateResultBean.getRecodeState()) {

				// The switch has no default branch, so a record whose state is not 1, 2 or 3 lands
				// in no list and is silently skipped.
				case 1:
					insertList.add(report);
					break;
				case 2:
					updateList.add(report);
					break;
				case 3:
					delList.add(report);
					break;				
				}
			}

			// Lists are passed even when empty, so the operation always receives all three keys.
			OperationContext context = new OperationContext();
			context.setAttribute("INSERT_LIST", insertList);
			context.setAttribute("UPDATE_LIST", updateList);
			context.setAttribute("DEL_LIST", delList);
			
			OPCaller.call("Report.ReportOperation", context);

			return updateReturnBean;
		} catch (AppException appEx) {
			// An AppException is rethrown unchanged. Other exceptions are wrapped with the system
			// module and the default result code, keeping message and cause.
			throw appEx;
		} catch (Exception ex) {
			throw new AppException(Module.SYSTEM_MODULE,
					Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
		}
	}// end of saveOrUpdate
}
