/*
 * Returns one dataset's rows as JSON. execute reads the datasetId, an optionally encoded params
 * JSON and a dataSize limit. It writes paging values into the system parameter map only when both
 * pageNo and pageSize are given. getData passes the params and the system map to the dataset's
 * adapter, taken from DatasetAdapterUtils' cache. It replies with meta, data, count and, when
 * paged, pageNo.
 */
package com.melvavio.topreport.adhoc.action;

import com.google.gson.Gson;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.data.DatasetAdapter;
import com.melvavio.topreport.adhoc.data.DatasetAdapterUtils;
import com.melvavio.topreport.adhoc.data.meta.FieldMeta;
import com.melvavio.topreport.adhoc.exception.AdhocException;
import com.melvavio.topreport.common.DecodeUtil;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.ReportParamUtils;
import com.melvavio.topreport.entity.TRpDatasetField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DataAction extends BaseAction {

	/**
	 * One Gson instance is shared by all requests and used only for serialisation.
	 */
	private final static Gson gson = new Gson();

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		init(request);
		response.setContentType("application/json;charset=UTF-8");
		response.setCharacterEncoding(ReportConfigUtils.ENCODE);
		// Set before the first getParameter call so that parameters are decoded with the
		// configured encoding.
		request.setCharacterEncoding(ReportConfigUtils.ENCODE);
		String datasetId = request.getParameter("datasetId");
		String params = request.getParameter("params");
		JSONObject paramsJson = null;

		if (StringUtils.isNotBlank(params)) {
			// params arrive encoded and are decoded by DecodeUtil before JSON parsing.
			params = DecodeUtil.decodeString(params);
			paramsJson = JSONObject.fromObject(params);
		} else {
			paramsJson = new JSONObject();
		}
		// dataSize stays Integer.MAX_VALUE when the parameter is missing or not a number, because
		// the exception is ignored.
		int dataSize = Integer.MAX_VALUE;
		try {
			dataSize = Integer.valueOf(request.getParameter("dataSize"));
		} catch (Exception ex) {
		}
		Map<String, Object> sys = ReportParamUtils.getCurrentSystemParameter();
		// pageNo and pageSize must be JSON integers when present, because they are cast to
		// Integer; -1 marks them as absent.
		int pageNo = paramsJson.containsKey("pageNo") ? (Integer) paramsJson
				.get("pageNo") : -1;
		int pageSize = paramsJson.containsKey("pageSize") ? (Integer) paramsJson
				.get("pageSize") : -1;
		boolean isAutoPage = paramsJson.containsKey("pageAuto") ? paramsJson
				.getBoolean("pageAuto") : true;

		// Paging applies only when both values are zero or more. For example, pageNo 3 with
		// pageSize 20 gives PAGE_START 40 and PAGE_END 60. pageNo 0 gives a start of max(0, -20) =
		// 0 and an end of 0.
		if (pageNo > -1 && pageSize > -1) {
			sys.put("PAGE_NO", pageNo);
			sys.put("PAGE_SIZE", pageSize);
			Integer pageStart = Math.max(0, (pageNo - 1) * pageSize);
			Integer pageEnd = pageNo * pageSize;
			sys.put("PAGE_START", pageStart);
			sys.put("PAGE_END", pageEnd);
			sys.put("PAGE_IS_AUTO", isAutoPage);
		}else{
        	// Removing these keys is what makes getData return a plain row count instead of paged
        	// output.
        	sys.remove("PAGE_NO");
        	sys.remove("PAGE_SIZE");
        }

		// optBoolean gives false when isCount is missing, so a total is computed only on request.
		boolean isCount = paramsJson.optBoolean("isCount");
		String json = getData(datasetId, paramsJson, sys, dataSize,isCount);
		response.getWriter().write(json);

		return null;
	}

	/**
	 * JSON echo<br>
	 * { meta:[], data:[], count:n, pageNo:... }
	 * 
	 * @param datasetId
	 * @param params
	 * @param sysParam
	 * @param dataSize
	 * @param isCount
	 * @return
	 */
	private String getData(String datasetId, Map params, Map sysParam,
			int dataSize,boolean isCount) throws AdhocException {
		// The adapter comes from the cache by datasetId.
		DatasetAdapter adapter = DatasetAdapterUtils
				.getAdapterCache().get(datasetId);
		List<TRpDatasetField> fields = adapter.getFields();

		// The same field list is passed to the query and returned as "meta", so both describe the
		// same columns.
		List<?> jarr = adapter.query(fields, params, sysParam, dataSize);

		// 装载数据
		Map<String, Object> map = new HashMap<String, Object>();
		List<FieldMeta> metaList = new ArrayList<FieldMeta>();
		for (TRpDatasetField f : fields) {
			metaList.add(new FieldMeta(f.getName(), f.getDesc(), f
					.getDataType(), f.getLength() == null ? 0 : f.getLength().intValue()));
		}
		map.put("meta", fields);
		map.put("data", jarr);
		// For a paged request, "count" is filled from adapter.count only when isCount is true, and
		// pageNo is echoed back. Otherwise "count" is the number of rows returned, which is at
		// most dataSize.
		if (sysParam.containsKey("PAGE_NO")&&sysParam.containsKey("PAGE_SIZE")) {
			if(isCount)
				map.put("count", adapter.count(params, sysParam, dataSize));
			map.put("pageNo", sysParam.get("PAGE_NO"));
		} else {
			map.put("count", jarr.size());
		}
		return gson.toJson(map);
	}

}
