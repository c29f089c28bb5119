/*
 * Tests template upload, lookup, rename and delete through the Struts actions and JSON
 * getters/updaters, checking what `TemplateService` stores afterwards. `jrxml` builds a minimal
 * report design with given parameters, `upload` sends it through `TemplateUploadAction` with a
 * proxied upload file, and `stored` and `paramTypes` read back the template row and its parameter
 * types. Each test uses names from `unique`, so stored rows from other tests do not interfere.
 */
package com.melvavio.topreport.reportmng.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.SpringTestSupport;
import com.melvavio.topreport.entity.TRpDatasetParam;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.entity.TRpTemplate;
import com.melvavio.topreport.reportmng.template.action.IsExitsByTemplateNameAction;
import com.melvavio.topreport.reportmng.template.action.TemplateAction;
import com.melvavio.topreport.reportmng.template.action.TemplateUploadAction;
import com.melvavio.topreport.reportmng.template.action.TemplateUploadForm;
import com.melvavio.topreport.reportmng.template.service.TemplateService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.json.JSONObject;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.struts.upload.FormFile;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class TemplateTest extends SpringTestSupport {

	/**
	 * `params` alternates parameter name and Java class; the design has no query or bands, only
	 * parameter declarations.
	 */
	private static byte[] jrxml(String... params) {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><jasperReport"
				+ " xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"t\">");
		for (int i = 0; i < params.length; i += 2) {
			s.append("<parameter name=\"").append(params[i]).append("\" class=\"").append(params[i + 1]).append("\"/>");
		}
		return s.append("</jasperReport>").toString().getBytes();
	}

	private static MockHttpServletResponse upload(String name, String id, final String fileName, final byte[] data) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/reportmng/templateUpload.do");
		// The upload action reads the user from the session, so the current GlobalInfo is put
		// there first.
		request.getSession().setAttribute(GlobalInfo.KEY_GLOBAL_INFO, GlobalInfo.getCurrentInstance());
		request.addParameter("name", name);
		if (id != null) {
			request.addParameter("id", id);
		}
		TemplateUploadForm form = new TemplateUploadForm();
		// Dynamic proxy standing in for the uploaded file: it answers `getFileName` and
		// `getFileData` and returns null for every other method.
		form.setFilePath((FormFile) Proxy.newProxyInstance(FormFile.class.getClassLoader(), new Class[] { FormFile.class },
				(p, m, a) -> m.getName().equals("getFileName") ? fileName : m.getName().equals("getFileData") ? data : null));
		MockHttpServletResponse response = new MockHttpServletResponse();
		new TemplateUploadAction().execute(null, form, request, response);
		return response;
	}

	/**
	 * First template stored under that name, or null when none exists.
	 */
	private static TRpTemplate stored(String name) throws Exception {
		List<TRpTemplate> list = TemplateService.getInstance().getTemplateByName(name);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Parameter name to stored data-type code for one template.
	 */
	private static Map<String, String> paramTypes(String templateId) throws Exception {
		Map<String, String> types = new HashMap<String, String>();
		for (TRpDatasetParam p : TemplateService.getInstance().getParamByTemplateId(templateId)) {
			types.put(p.getName(), p.getDataType());
		}
		return types;
	}

	private static String uploaded(String name) throws Exception {
		upload(name, null, "t.jrxml", jrxml("a", "java.lang.String"));
		return stored(name).getId();
	}

	/**
	 * Record for the template updaters: state 2 is used to rename and state 3 to delete, as the
	 * tests below show.
	 */
	private static String record(int state, String id, String name) {
		return "{\"templateMng\":{\"records\":[{\"recordState\":\"" + state + "\",\"id\":\"" + id + "\",\"name\":\"" + name
				+ "\",\"type\":\"2\"}]}}";
	}

	@Test
	public void uploadStoresTemplateAndParamsAndReuploadByIdReplacesThem() throws Exception {
		String name = unique("up");
		MockHttpServletResponse response = upload(name, null, "t.jrxml", jrxml("a", "java.lang.String", "b", "java.lang.Integer"));
		// A successful upload redirects to the template list page.
		assertEquals("/fpages/topreport/reportmng/template/ftl/TemplateMngEntry.ftl", response.getRedirectedUrl());
		TRpTemplate t = stored(name);
		assertEquals("2", t.getType());
		assertEquals("1", t.getStatus());
		assertEquals(2, paramTypes(t.getId()).size());

		ByteArrayOutputStream jasper = new ByteArrayOutputStream();
		// Compiles a design with one Boolean parameter, so the reupload can be recognised.
		JasperCompileManager.compileReportToStream(new ByteArrayInputStream(jrxml("c", "java.lang.Boolean")), jasper);
		// Uploading with an existing id replaces that template's content, type and parameters; the
		// new name passed in does not create a second template.
		upload(unique("other"), t.getId(), "t.jasper", jasper.toByteArray());
		assertEquals("0", stored(name).getType());
		assertEquals(jasper.size(), stored(name).getContent().length());
		// Only the compiled design's single parameter remains, stored with code "06".
		assertEquals(paramTypes(t.getId()).toString(), "{c=06}");
	}

	@Test
	public void nameCheckAnswersExistsOrNothing() throws Exception {
		String name = unique("chk");
		uploaded(name);
		for (String n : new String[] { name, unique("none") }) {
			MockHttpServletRequest request = new MockHttpServletRequest();
			request.addParameter("templateName", n);
			MockHttpServletResponse response = new MockHttpServletResponse();
			response.setCharacterEncoding("UTF-8");
			new IsExitsByTemplateNameAction().execute(null, null, request, response);
			// `==` compares identity; it holds only for the loop element that is the very `name`
			// object, whose answer is the exists message, while an unknown name answers an empty
			// body.
			assertEquals(n == name ? name + "模板名称已存在" : "", response.getContentAsString());
		}
	}

	@Test
	public void listAndPickFindTheTemplate() throws Exception {
		String name = unique("list");
		String id = uploaded(name);
		assertEquals(id, query("TemplateGetter", "name", name).getJSONArray("content").getJSONObject(0).getString("id"));
		assertEquals(id, query("AllTemplateSelect", "value1", name).getJSONArray("content").getJSONObject(0).getString("id"));
		// A second page of a one-row result is empty.
		assertTrue(query("TemplateGetter", "name", name, "nextPage", "2").getJSONArray("content").isEmpty());
	}

	@Test
	public void thePickListGivesItsConnectionBack() throws Exception {
		BasicDataSource pool = (BasicDataSource) ApplicationContextUtils.getBean("dataSource");
		// Active connection count before and after the pick-list query must match, or the query
		// left a connection open.
		int active = pool.getNumActive();
		query("AllTemplateSelect");
		assertEquals(active, pool.getNumActive());
	}

	@Test
	public void templateUpdateRenamesAndDeletes() throws Exception {
		String name = unique("ren"), renamed = unique("renamed"), gone = unique("gone");
		String id = uploaded(name), goneId = uploaded(gone);
		assertTrue(update("TemplateUpdate", record(2, id, renamed)).getBoolean("success"));
		assertTrue(update("TemplateUpdate", record(3, goneId, gone)).getBoolean("success"));
		assertEquals(id, stored(renamed).getId());
		assertEquals("2", stored(renamed).getType());
		assertNull(stored(gone));
	}

	@Test
	public void deleteIsRefusedWhileAReportUsesTheTemplate() throws Exception {
		String name = unique("del");
		String id = uploaded(name);
		TRpReport report = new TRpReport();
		report.setTemplateId(id);
		report.setStatus("0");
		ROOTDAOUtils.getROOTDAO().save(report);

		JSONObject answer = update("TemplateDeleteUpdate", record(3, id, name));
		assertEquals("模板已经被引用", answer.getJSONObject("params").getString("isReference"));
		assertNotNull(stored(name));

		ROOTDAOUtils.getROOTDAO().delete(report);
		answer = update("TemplateDeleteUpdate", record(3, id, name));
		assertEquals("", answer.getJSONObject("params").getString("isReference"));
		assertNull(stored(name));
		assertTrue(paramTypes(id).isEmpty());
	}

	@Test
	public void templateActionStoresAnEmptyTemplate() throws Exception {
		// The trailing backslash checks that such a name is stored and found as given.
		String name = unique("empty") + "\\";
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("name", name);
		request.addParameter("filePath", "x.jrxml");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new TemplateAction().execute(null, null, request, response);
		// The answer carries the id of the newly stored template as `msg`.
		assertEquals("{\"success\":true,\"msg\":\"" + stored(name).getId() + "\"}", response.getContentAsString());
	}

	@Test
	public void parameterTypesComeFromTheJrxml() throws Exception {
		String name = unique("types");
		upload(name, null, "t.jrxml", jrxml("s", "java.lang.String", "d", "java.lang.Double", "f", "java.lang.Float",
				"i", "java.lang.Integer", "t", "java.util.Date", "b", "java.lang.Boolean"));
		Map<String, String> types = paramTypes(stored(name).getId());
		// Type codes by Java class: String 00, Double and Float 01, Integer 02, Date 04, Boolean
		// 06.
		assertEquals("{b=06, s=00, d=01, t=04, f=01, i=02}", types.toString());
	}

	@Test
	public void clashingNameIsRefused() throws Exception {
		// The apostrophe in the name appears escaped as \' in the refusal message.
		String name = unique("it's");
		uploaded(name);
		MockHttpServletResponse response = upload(name, null, "t.xml", jrxml());
		assertTrue(response.getContentAsString().contains("模板名称[" + name.replace("'", "\\'") + "]已存在"));
		// The refused upload left the first template as the only one with that name.
		assertEquals(1, TemplateService.getInstance().getTemplateByName(name).size());
	}
}
