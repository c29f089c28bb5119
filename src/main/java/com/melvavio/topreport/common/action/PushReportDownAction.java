/*
 * Answers a polling request with how many of the current teller's download tasks are still
 * unfinished, as JSON {"num":"n"}. The count comes from SynDownReportService, keyed by the teller
 * number from GlobalInfo. Returning null tells Struts the response is already written and no
 * forward follows.
 */
package com.melvavio.topreport.common.action;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.reportmng.download.service.SynDownReportService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

//动态获取还剩下几个文件正在生成
public class PushReportDownAction extends BaseAction {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		init(request);
		Map<String, String> resultMap = new HashMap<String, String>();
		// The teller number is read outside the try, so a failure here propagates instead of
		// producing "0".
		String tlrno = GlobalInfo.getCurrentInstance().getTlrno();
		try {
			int num = SynDownReportService.getInstance().getUnTaskByTlrno(
					tlrno);
			resultMap.put("num", String.valueOf(num));
		} catch (Exception e) {
			// A failed count is reported as "0", which the client cannot tell apart from having no
			// pending files.
			resultMap.put("num", "0");
		}

		String result = JSONObject.fromObject(resultMap).toString();
		response.setContentType("application/json;charset=UTF-8");
		response.setCharacterEncoding(ReportConfigUtils.ENCODE);
		response.getWriter().write(result);
	
		return null;
	}
}
