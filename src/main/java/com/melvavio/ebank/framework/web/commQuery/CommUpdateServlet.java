/*
 * Serves CommQuery writes. service finds the id's bean and parses updateData into a
 * MultiUpdateResultBean of datasets, each holding string params and string records. It hands that
 * either to the configured BaseUpdate class or, when there is no class line, to callOperation,
 * which turns the records into entities and runs the bean's operation through OPCaller. The answer
 * carries the params the updater returns or the operation's OUT_PARAM, and any exception becomes
 * the shared failure answer.
 */
package com.melvavio.ebank.framework.web.commQuery;

import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * POST /commUpdate?CQId=&lt;id&gt; with updateData =
 * {"&lt;datasetId&gt;":{"params":{...},"records":[{"recordState":"1|2|3",...}]}} runs the updater
 * of the id, or its operation, and answers {"success":true,"params":{...}}, or
 * {"success":false,"message":...} when it fails.
 */
public class CommUpdateServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(CommUpdateServlet.class);

	/**
	 * Indexed by recordState: 1 is insert, 2 is update, 3 is delete; index 0, and any state
	 * outside 1 to 3, yields no command.
	 */
	private static final String[] CMD_BY_STATE = { null, "CMD_INSERT", "CMD_UPDATE", "CMD_DELETE" };

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding(CommQueryServlet.ENCODING);
		JSONObject answer;
		try {
			CommonQueryBean bean = CommQueryServlet.bean(request);
			MultiUpdateResultBean data = parse(request.getParameter("updateData"));
			Map<String, String> params;
			if (bean.getClassName() != null) {
				BaseUpdate updater = (BaseUpdate) Class.forName(bean.getClassName()).newInstance();
				updater.setHttpReq(request);
				UpdateReturnBean ret = updater.saveOrUpdate(data, request, response);
				// A null return from the updater still answers with an empty params object.
				params = ret == null ? new LinkedHashMap<String, String>() : ret.getParameters();
			} else {
				params = callOperation(bean, data);
			}
			answer = new JSONObject();
			answer.put("success", true);
			answer.put("params", params);
		} catch (Exception e) {
			log.error("commUpdate " + request.getParameter("CQId") + " failed", e);
			answer = CommQueryServlet.failure(e);
		}
		CommQueryServlet.write(response, answer);
	}

	static MultiUpdateResultBean parse(String updateData) {
		MultiUpdateResultBean multi = new MultiUpdateResultBean();
		// A missing updateData parses as an empty object, which gives no datasets.
		JSONObject json = JSONObject.fromObject(updateData == null ? "{}" : updateData);
		for (Object id : json.keySet()) {
			JSONObject dataset = json.getJSONObject((String) id);
			List<Map<String, String>> records = new ArrayList<Map<String, String>>();
			JSONArray rows = dataset.optJSONArray("records");
			// A dataset without a records array gets an empty list.
			for (int i = 0; rows != null && i < rows.size(); i++) {
				records.add(strings(rows.getJSONObject(i)));
			}
			multi.add((String) id, new UpdateResultBean(strings(dataset.optJSONObject("params")), records));
		}
		return multi;
	}

	private static Map<String, String> strings(JSONObject json) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (json != null && !json.isNullObject()) {
			for (Object key : json.keySet()) {
				Object value = json.get(key);
				// JSON null becomes Java null and any other value becomes its text, so 5 becomes
				// "5" and a nested object becomes its JSON string.
				map.put((String) key, value == null || value instanceof JSONNull ? null : String.valueOf(value));
			}
		}
		return map;
	}

	/**
	 * Runs the operation of an id with an operation line. Each record fills an entity, and all of
	 * them go under IN_PARAM_LIST; the dataset's params are copied into the context. A CMD param
	 * runs once for the dataset, with the first record under IN_PARAM; otherwise each record runs
	 * under IN_PARAM with CMD following its state (once when the dataset has none). OUT_PARAM
	 * comes back.
	 */
	private static Map<String, String> callOperation(CommonQueryBean bean, MultiUpdateResultBean data) throws Exception {
		Map<String, String> answer = new LinkedHashMap<String, String>();
		for (UpdateResultBean dataset : data.getDatasets().values()) {
			List<Object> entities = new ArrayList<Object>();
			List<String> cmds = new ArrayList<String>();
			// Every entity is built before any call, so IN_PARAM_LIST holds the whole dataset on
			// every run.
			while (dataset.hasNext()) {
				Object entity = Class.forName(bean.getEntity()).newInstance();
				BaseUpdate.mapToObject(entity, dataset.next());
				entities.add(entity);
				int state = dataset.getRecodeState();
				// cmds stays index-aligned with entities: state 2 gives CMD_UPDATE, while 0 or 7
				// give null.
				cmds.add(state > 0 && state < CMD_BY_STATE.length ? CMD_BY_STATE[state] : null);
			}
			String cmd = dataset.getParameter("CMD");
			// i == 0 forces one run even with no records, and a CMD param stops the loop after it.
			// Otherwise there is one run per entity: three records and no CMD run with i = 0, 1
			// and 2, while zero records run once with no IN_PARAM.
			for (int i = 0; i == 0 || cmd == null && i < entities.size(); i++) {
				OperationContext context = new OperationContext();
				for (Map.Entry<String, String> p : dataset.getParameters().entrySet()) {
					context.setAttribute(p.getKey(), p.getValue());
				}
				if (i < entities.size()) {
					context.setAttribute("IN_PARAM", entities.get(i));
				}
				context.setAttribute("IN_PARAM_LIST", entities);
				// A dataset CMD takes precedence; otherwise the record's own command applies, or
				// null when there is no record.
				context.setAttribute("CMD", cmd != null || i >= cmds.size() ? cmd : cmds.get(i));
				// Each run goes through OPCaller separately, so its transaction covers only that
				// run.
				OPCaller.call(bean.getOperation(), context);
				// Only a non-null OUT_PARAM is kept, and each later run overwrites the earlier
				// one, so the last one across all datasets is returned.
				if (context.getAttribute("OUT_PARAM") != null) {
					answer.put("OUT_PARAM", String.valueOf(context.getAttribute("OUT_PARAM")));
				}
			}
		}
		return answer;
	}
}
