/*
 * Serves CommQuery reads. service looks up the id's CommonQueryBean, wraps the request so
 * parameters can be rewritten, normalizes the paging values, builds the getter and lets it fill a
 * Result, then turns the page numbers and rows into JSON. toJson converts each row with the shared
 * JSON config, which drops LOB values and tolerates cycles, and the bean's translators add a Name
 * property for each configured property. An exception in any of these steps becomes the failure
 * answer. bean, failure and write are shared with CommUpdateServlet.
 */
package com.melvavio.ebank.framework.web.commQuery;

import com.melvavio.commquery.result.Page;
import com.melvavio.commquery.result.Result;

import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Clob;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;
import net.sf.json.util.PropertyFilter;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;

/**
 * /commQuery?CQId=&lt;id&gt;&amp;everyPage=&lt;n&gt;&amp;nextPage=&lt;n&gt;&amp;... runs the getter
 * of the id (of an id with an operation line: {@link OperationQueryGetter}) and answers
 * {"totalPage":n,"currentPage":n,"everyPage":n,"content":[...]}; LOB properties are left out. A
 * failure answers {"success":false,"message":...}.
 */
public class CommQueryServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(CommQueryServlet.class);

	static final String ENCODING = "UTF-8";

	/**
	 * Configured once in the static block and shared by all requests; LENIENT cycle detection lets
	 * self-referencing entities serialize instead of throwing.
	 */
	private static final JsonConfig JSON = new JsonConfig();
	static {
		JSON.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		JSON.setJsonPropertyFilter(new PropertyFilter() {
			public boolean apply(Object source, String name, Object value) {
				// Returning true drops the property, so Blob and Clob values never reach a row.
				return value instanceof Blob || value instanceof Clob;
			}
		});
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding(ENCODING);
		JSONObject answer;
		try {
			CommonQueryBean bean = bean(request);
			CommQueryServletRequest cqRequest = new CommQueryServletRequest(request);
			// A missing or non-numeric value falls back to the default: everyPage=abc gives 10,
			// and an absent nextPage gives 1.
			int everyPage = NumberUtils.toInt(cqRequest.getParameter("everyPage"), 10);
			int nextPage = NumberUtils.toInt(cqRequest.getParameter("nextPage"), 1);
			// Written back so the getter reads the same numbers that the Page is built with.
			cqRequest.setParameter("everyPage", String.valueOf(everyPage));
			cqRequest.setParameter("nextPage", String.valueOf(nextPage));
			// Without a class line the id has only an operation, so the generic
			// OperationQueryGetter runs; otherwise the named class is created through its
			// no-argument constructor.
			BaseGetter getter = bean.getClassName() == null ? new OperationQueryGetter() : (BaseGetter) Class.forName(bean.getClassName())
					.newInstance();
			getter.init(bean, cqRequest, new Result(new Page(everyPage, nextPage)));
			Result result = getter.call();
			answer = new JSONObject();
			answer.put("totalPage", result.getPage().getTotalPage());
			answer.put("currentPage", result.getPage().getCurrentPage());
			answer.put("everyPage", result.getPage().getEveryPage());
			JSONArray content = new JSONArray();
			// A null content still answers with an empty array under content.
			if (result.getContent() != null) {
				for (Object row : result.getContent()) {
					content.add(toJson(row, bean, cqRequest));
				}
			}
			answer.put("content", content);
		} catch (Exception e) {
			log.error("commQuery " + request.getParameter("CQId") + " failed", e);
			answer = failure(e);
		}
		write(response, answer);
	}

	static CommonQueryBean bean(HttpServletRequest request) {
		CommonQueryBean bean = CommonQueryBean.get(request.getParameter("CQId"));
		if (bean == null) {
			throw new IllegalArgumentException("unknown CQId " + request.getParameter("CQId"));
		}
		return bean;
	}

	/**
	 * A row as JSON. A row of one selected value is that value; each translated property adds
	 * its translation under &lt;property&gt;Name.
	 */
	private static Object toJson(Object row, CommonQueryBean bean, CommQueryServletRequest request) throws Exception {
		// A one-element Object[] is unwrapped first, so rows of a single selected value come out
		// as that value, not as one-item arrays.
		if (row instanceof Object[] && ((Object[]) row).length == 1) {
			row = ((Object[]) row)[0];
		}
		if (row == null || row instanceof String || row instanceof Number || row instanceof Boolean) {
			return row;
		}
		if (row instanceof Object[]) {
			return JSONArray.fromObject(row, JSON);
		}
		JSONObject json = JSONObject.fromObject(row, JSON);
		// Each translator method is invoked statically with the bean, the property's value as text
		// (null when the key is absent) and the request; for a property status, the result goes
		// under statusName.
		for (Map.Entry<String, Method> t : bean.getTranslators().entrySet()) {
			Object value = json.opt(t.getKey());
			json.put(t.getKey() + "Name", t.getValue().invoke(null, bean, value == null ? null : String.valueOf(value), request));
		}
		return json;
	}

	static JSONObject failure(Exception e) {
		JSONObject answer = new JSONObject();
		answer.put("success", false);
		// String.valueOf turns a null message into the text null, so the key is always present.
		answer.put("message", String.valueOf(e.getMessage()));
		return answer;
	}

	static void write(HttpServletResponse response, JSONObject answer) throws IOException {
		response.setContentType("application/json;charset=" + ENCODING);
		response.setCharacterEncoding(ENCODING);
		response.getWriter().write(answer.toString());
	}
}
