/*
 * Drives the ad-hoc designer's Struts actions directly with mock requests and checks their JSON,
 * text or byte answers. The tests share one SQL dataset over t_sale, created on first use and
 * cached in a static field. xml builds a report on that dataset with a query input bound to its
 * one parameter, and save stores it. As these tests see the fixture, t_sale holds pen, ink and pad
 * in id order, so minId 1 gives all three and minId 2 gives ink and pad.
 */
package com.melvavio.topreport.adhoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.topreport.adhoc.action.AdhocContentAction;
import com.melvavio.topreport.adhoc.action.AdhocExpressionAction;
import com.melvavio.topreport.adhoc.action.CtrlTreeAction;
import com.melvavio.topreport.adhoc.action.DataAction;
import com.melvavio.topreport.adhoc.action.DatasetCatalogTreeAction;
import com.melvavio.topreport.adhoc.action.DatasetQueryAction;
import com.melvavio.topreport.adhoc.action.ImageContentAction;
import com.melvavio.topreport.adhoc.action.ImageDeleteAction;
import com.melvavio.topreport.adhoc.action.ImageUploadAction;
import com.melvavio.topreport.adhoc.action.JsonDataAction;
import com.melvavio.topreport.adhoc.action.ParamsAction;
import com.melvavio.topreport.adhoc.action.SaveAdhocAction;
import com.melvavio.topreport.adhoc.action.UpdateAdhocAction;
import com.melvavio.topreport.adhoc.action.ValidateAdhocAction;
import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;
import com.melvavio.topreport.adhoc.service.AdhocDatasetRefService;
import com.melvavio.topreport.adhoc.service.AdhocService;
import com.melvavio.topreport.adhoc.service.ImageService;
import com.melvavio.topreport.adhoc.utils.ImageUploadForm;
import com.melvavio.topreport.common.action.ReportParamsInfoAction;
import com.melvavio.topreport.common.session.ReportSessionContext;
import com.melvavio.topreport.datamng.DataTestSupport;
import com.melvavio.topreport.datamng.DatasetTest;
import com.melvavio.topreport.datamng.dataset.service.DatasetManageService;
import com.melvavio.topreport.entity.TRpDatasetParam;
import com.melvavio.topreport.entity.TRpReport;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * The ad-hoc designer on a SQL dataset of t_sale (DataTestSupport): a report of a title label, a
 * query input, a data grid and a chart on that dataset.
 */
public class AdhocDesignerTest extends DataTestSupport {

	/**
	 * Catalog used for saved reports; ValidateAdhocAction checks name clashes per catalog, so a
	 * name taken here is still free under ROOT.
	 */
	static final String ADHOC_ROOT = "00000000000000000000000000000001";

	/**
	 * Column names of the shared dataset's select, compared as a set because no order is asserted.
	 */
	static final Set<Object> FIELDS = new HashSet<Object>(Arrays.asList("id", "name", "amount"));

	/**
	 * Set by the first dataset() call and reused by every later test in the same JVM; it is never
	 * reset.
	 */
	private static String datasetId;

	/**
	 * Creates a dataset through DatasetAddUpdate: an info row under catalog ROOT with a unique
	 * name, the SQL and the test datasource, merged with empty field and param sections into one
	 * payload. Returns the new id from params.dsId.
	 */
	static String dataset(String sql) throws Exception {
		JSONObject data = dataset("DatasetInfo", row("catalogId", ROOT),
				row("recordState", "1", "name", unique("ds"), "type", "1", "queryStr", sql, "datasourceId", datasource()));
		// Fields and params are sent empty. The tests later find fields id, name and amount and
		// param minId on the shared dataset, so these come from the SQL and not from this payload.
		data.putAll(dataset("DatasetFieldQueryEntry", row()));
		data.putAll(dataset("DatasetParamQueryEntry", row()));
		return update("DatasetAddUpdate", data.toString()).getJSONObject("params").getString("dsId");
	}

	static String dataset() throws Exception {
		if (datasetId == null) {
			// The $P{minId} placeholder is what makes the param minId that paramId and the input
			// in xml refer to.
			datasetId = dataset("select id, name, amount from t_sale where id >= $P{minId} order by id");
		}
		return datasetId;
	}

	/**
	 * The shared dataset has a single param, minId, so get(0) is that param.
	 */
	static String paramId() throws Exception {
		return DatasetManageService.getInstance().getParams(dataset()).get(0).getId();
	}

	/**
	 * Swaps every "ds1" in AdhocXmlTest.XML for the shared dataset id, then puts a 30-high
	 * bandQuery before each "<bandDetail". The bandQuery holds an input bound to the dataset and
	 * to minId, with label "Least id". ReportParamsInfoAction later returns that label and param
	 * id.
	 */
	static String xml() throws Exception {
		return AdhocXmlTest.XML.replace("ds1", dataset()).replace("<bandDetail", "<bandQuery height=\"30\"><input left=\"0\" top=\"0\" width=\"200\""
				+ " height=\"24\"><dataset>" + dataset() + "</dataset><label>Least id</label><paramId>" + paramId() + "</paramId></input></bandQuery><bandDetail");
	}

	/**
	 * The session gets the thread's current GlobalInfo for each call, so switching it with
	 * setCurrentInstance changes who the action sees. The action runs with a null mapping, its
	 * returned forward is ignored, and only what it wrote to the response is checked.
	 */
	static MockHttpServletResponse run(Action action, ActionForm form, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/adhoc/x.do");
		request.getSession().setAttribute(GlobalInfo.KEY_GLOBAL_INFO, GlobalInfo.getCurrentInstance());
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Name, value pairs as in SpringTestSupport.query; an odd count throws.
		action.execute(null, form, request, response);
		return response;
	}

	static JSONObject object(Action action, String... params) throws Exception {
		return JSONObject.fromObject(run(action, null, params).getContentAsString());
	}

	static JSONArray array(Action action, String... params) throws Exception {
		return JSONArray.fromObject(run(action, null, params).getContentAsString());
	}

	static JSONObject save(String name) throws Exception {
		return object(new SaveAdhocAction(), "name", name, "content", xml(), "catalogId", ADHOC_ROOT, "datasetIds", "[\"" + dataset() + "\"]");
	}

	/**
	 * Tree nodes carry their data under "attributes" and flat rows carry it at top level. For
	 * example, {"attributes":{"ctrlType":"label"}} yields "label" and {"name":"pen"} yields "pen".
	 */
	static List<Object> values(JSONArray rows, String key) {
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = rows.getJSONObject(i);
			values.add(row.has("attributes") ? row.getJSONObject("attributes").get(key) : row.get(key));
		}
		return values;
	}

	/**
	 * DataAction takes params URL-encoded in UTF-8 and then Base64-encoded. For example,
	 * {"minId":2} first becomes %7B%22minId%22%3A2%7D, and that text's bytes are Base64-encoded.
	 */
	static JSONObject preview(String json) throws Exception {
		return object(new DataAction(), "datasetId", dataset(), "params", Base64.encodeBase64String(URLEncoder.encode(json, "UTF-8").getBytes("UTF-8")));
	}

	/**
	 * A dataset built by NullFieldGenerator has no fields, so both meta and data must come back
	 * empty instead of failing.
	 */
	@Test
	public void aDatasetWithoutFieldsAnswersNoRows() throws Exception {
		JSONObject page = object(new DataAction(), "datasetId", DatasetTest.add("4", "com.melvavio.topreport.common.impl.NullFieldGenerator"));
		assertEquals(0, page.getJSONArray("meta").size());
		assertEquals(0, page.getJSONArray("data").size());
	}

	/**
	 * The tree has three top nodes: control types in a fixed order, the report's datasets (each
	 * with a fields node and a params node), and system expressions including USER_ID. Asking by
	 * datasetIds must give the same dataset node as asking by adhocId.
	 */
	@Test
	public void theDesignerTreeListsTheDatasetsOfTheReport() throws Exception {
		String id = save(unique("tree")).getString("id");
		JSONArray tree = array(new CtrlTreeAction(), "adhocId", id);
		assertEquals(Arrays.asList("label", "richtext", "datagrid", "ref", "chart", "image", "button", "sum"),
				values(tree.getJSONObject(0).getJSONArray("children"), "ctrlType"));
		JSONObject ds = tree.getJSONObject(1).getJSONArray("children").getJSONObject(0);
		assertEquals(dataset(), ds.getString("id"));
		assertEquals(FIELDS, new HashSet<Object>(values(ds.getJSONArray("children").getJSONObject(0).getJSONArray("children"), "field")));
		assertEquals(Arrays.asList("minId"), values(ds.getJSONArray("children").getJSONObject(1).getJSONArray("children"), "paramName"));
		assertTrue(values(tree.getJSONObject(2).getJSONArray("children"), "content").contains("USER_ID"));
		assertEquals(tree.getJSONObject(1), array(new CtrlTreeAction(), "datasetIds", "[\"" + dataset() + "\"]").getJSONObject(1));

		assertTrue(values(array(new DatasetCatalogTreeAction()), "id").contains(ROOT));
		String name = DatasetManageService.getInstance().load(dataset()).getName();
		assertEquals(Arrays.asList(name), values(array(new DatasetQueryAction(), "datasetId", dataset()), "name"));
		assertEquals(Arrays.asList(dataset()), values(array(new DatasetQueryAction(), "name", name), "id"));
		// An id with a backslash appended must match nothing, both in DatasetQueryAction and in
		// the report's dataset list.
		assertTrue(array(new DatasetQueryAction(), "datasetId", dataset() + "\\").isEmpty());
		assertTrue(array(new CtrlTreeAction(), "adhocId", id + "\\").getJSONObject(1).getJSONArray("children").isEmpty());
	}

	/**
	 * With minId 1 there are three rows; pageSize 2 puts pen and ink on page 1 and pad on page 2.
	 * count is 3, the total of all rows, not the 1 on the page.
	 */
	@Test
	public void thePreviewAnswersOnePageWithTheCountOfAllRows() throws Exception {
		JSONObject page = preview("{\"minId\":1,\"pageNo\":2,\"pageSize\":2,\"isCount\":true}");
		assertEquals(Arrays.asList("pad"), values(page.getJSONArray("data"), "name"));
		assertEquals(3, page.getInt("count"));
		assertEquals(2, page.getInt("pageNo"));
		assertEquals(FIELDS, new HashSet<Object>(values(page.getJSONArray("meta"), "name")));
	}

	/**
	 * The added field has no length and is not a column of the SQL, yet with minId 3 the preview
	 * still returns pad and lists the field in meta beside id and name.
	 */
	@Test
	public void aFieldSavedWithoutLengthIsPreviewed() throws Exception {
		String id = dataset("select id, name from t_sale where id >= $P{minId} order by id"), note = unique("note");
		assertTrue(send("DatasetFieldManageOperation", row(), row("recordState", "1", "datasetId", id, "name", note, "desc", "Note", "dataType", "00"))
				.getBoolean("success"));
		JSONObject page = object(new DataAction(), "datasetId", id, "params",
				Base64.encodeBase64String(URLEncoder.encode("{\"minId\":3}", "UTF-8").getBytes("UTF-8")));
		assertEquals(Arrays.asList("pad"), values(page.getJSONArray("data"), "name"));
		assertEquals(new HashSet<Object>(Arrays.asList("id", "name", note)), new HashSet<Object>(values(page.getJSONArray("meta"), "name")));
	}

	/**
	 * Without paging, count equals the rows returned: minId 2 gives ink and pad, so 2. With paging
	 * but no isCount, no count key is sent.
	 */
	@Test
	public void thePreviewWithoutPagingCountsTheRowsItAnswers() throws Exception {
		JSONObject all = preview("{\"minId\":2}");
		assertEquals(Arrays.asList("ink", "pad"), values(all.getJSONArray("data"), "name"));
		assertEquals(2, all.getInt("count"));
		JSONObject uncounted = preview("{\"minId\":1,\"pageNo\":1,\"pageSize\":2}");
		assertEquals(Arrays.asList("pen", "ink"), values(uncounted.getJSONArray("data"), "name"));
		assertFalse(uncounted.has("count"));
	}

	/**
	 * The placeholder appears both inside quotes and bare. Each value must pass through literally,
	 * and since no row has either name, all three rows come back both times.
	 */
	@Test
	public void aParamValueHoldingADollarOrAQuoteIsTakenAsItIs() throws Exception {
		String id = dataset("select id, name from t_sale where name <> '$P{nm}' and name <> $P{nm} order by id");
		for (String nm : new String[] { "a$1", "o'ink" }) {
			JSONObject page = object(new DataAction(), "datasetId", id, "params",
					Base64.encodeBase64String(URLEncoder.encode("{\"nm\":\"" + nm + "\"}", "UTF-8").getBytes("UTF-8")));
			assertEquals(Arrays.asList("pen", "ink", "pad"), values(page.getJSONArray("data"), "name"));
		}
	}

	/**
	 * ParamsAction answers the param with its editor. A dataset id that does not exist must throw
	 * AdhocRuntimeException, not answer empty.
	 */
	@Test
	public void parameterEditorsAnswerTheParamAndItsOptions() throws Exception {
		JSONObject info = object(new ParamsAction(), "paramId", paramId(), "datasetId", dataset());
		assertEquals("minId", info.getJSONObject("param").getString("name"));
		assertEquals(ROOT, info.getJSONObject("editor").getString("id"));
		try {
			run(new ParamsAction(), null, "paramId", paramId(), "datasetId", dataset() + "\\");
			fail();
		} catch (AdhocRuntimeException e) {
			assertTrue(e.getMessage().startsWith("cannot find reference"));
		}

		// Three editors: a fixed list, a data dictionary lookup and rows from a dataset.
		// "1,one;2,two" reads as value,text pairs split by semicolons, giving options 1/one and
		// 2/two.
		String list = editor("06", "LIST:1,one;2,two", null), dic = editor("07", "DATA_DIC:YES_NO", null);
		String rows = editor("08", "id=id;text=name", dataset("select id, name from t_sale order by id"));
		String param = dataset("select id from t_sale where id = $P{pick}");
		String paramId = DatasetManageService.getInstance().getParams(param).get(0).getId();
		// The default value "2" marks the second list option as selected; options without it carry
		// no selected key.
		setEditor(paramId, list, "2");
		assertEquals("[{\"value\":\"1\",\"text\":\"one\"},{\"value\":\"2\",\"text\":\"two\",\"selected\":true}]",
				run(new JsonDataAction(), null, "paramId", paramId).getContentAsString());
		setEditor(paramId, dic, "0");
		assertEquals("[{\"value\":\"1\",\"text\":\"是\"},{\"value\":\"0\",\"text\":\"否\",\"selected\":true}]",
				run(new JsonDataAction(), null, "paramId", paramId).getContentAsString());
		// The rows editor has no default and is paged by page and rows: three rows, two per page,
		// so page 2 holds only pad and total is 3.
		setEditor(paramId, rows, null);
		JSONObject page = object(new JsonDataAction(), "paramId", paramId, "page", "2", "rows", "2");
		assertEquals(3, page.getInt("total"));
		assertEquals(Arrays.asList("pad"), values(page.getJSONArray("rows"), "text"));

		JSONObject sys = object(new AdhocExpressionAction());
		assertEquals("admin", sys.getString("USER_ID"));
		assertEquals(1, sys.getInt("PAGE_NO"));
	}

	/**
	 * Creates an editor through DatasetFieldEditorManageOperation and returns its id, looked up by
	 * the unique name so get(0) is the new editor.
	 */
	static String editor(String type, String dataCfg, String dataSrc) throws Exception {
		String name = unique("editor");
		assertTrue(send("DatasetFieldEditorManageOperation", row(), row("recordState", "1", "name", name, "type", type, "dataCfg", dataCfg, "dataSrc", dataSrc))
				.getBoolean("success"));
		return (String) ROOTDAOUtils.getROOTDAO().queryByQL2List("select po.id from TRpDatasetFieldEditor po where po.name = '" + name + "'").get(0);
	}

	/**
	 * Points the param at an editor and sets its default value; null leaves no default.
	 */
	static void setEditor(String paramId, String editorId, String defaultValue) throws Exception {
		assertTrue(update("DatasetParamModUpdate", dataset("DatasetParamInfo", row(), row("id", paramId, "editorId", editorId, "defaultValue", defaultValue)).toString())
				.getBoolean("success"));
	}

	/**
	 * Content must come back byte for byte as saved, and createdBy must be the signed-in admin. An
	 * update that gives a name but no content must rename the report and keep its content.
	 */
	@Test
	public void aReportIsSavedLoadedUpdatedAndDeleted() throws Exception {
		String name = unique("rpt");
		JSONObject saved = save(name);
		assertEquals(name, saved.getString("name"));
		String id = saved.getString("id");
		assertEquals(xml(), run(new AdhocContentAction(), null, "id", id).getContentAsString());
		assertEquals("admin", AdhocService.getInstance().load(id).getCreatedBy());

		String content = xml().replace("Sales", "Sales by name");
		assertTrue(object(new UpdateAdhocAction(), "id", id, "name", name + "x", "content", content, "datasetIds", "[\"" + dataset() + "\"]")
				.getBoolean("success"));
		assertEquals(content, run(new AdhocContentAction(), null, "id", id).getContentAsString());
		assertTrue(object(new UpdateAdhocAction(), "id", id, "name", name + "y").getBoolean("success"));
		assertEquals(name + "y", AdhocService.getInstance().load(id).getName());
		assertEquals(content, run(new AdhocContentAction(), null, "id", id).getContentAsString());

		// Deleting an id with a backslash appended must report success yet remove nothing. The
		// real id then removes both the report and its dataset references.
		assertTrue(update("ReportDeleteUpdate", dataset("reportMng", row("reportType", "1"), row("recordState", "3", "id", id + "\\")).toString()).getBoolean("success")
				&& AdhocService.getInstance().load(id) != null);
		assertTrue(update("ReportDeleteUpdate", dataset("reportMng", row("reportType", "1"), row("recordState", "3", "id", id)).toString()).getBoolean("success"));
		assertNull(AdhocService.getInstance().load(id));
		assertTrue(AdhocDatasetRefService.getInstance().getDatasetRefById(id).isEmpty());
	}

	/**
	 * Example: for name "same1": the first check answers same1. After one save it answers same1_1,
	 * and saving again stores same1_1, then same1_2. Under ROOT the plain name is still free.
	 */
	@Test
	public void aTakenNameGetsTheFirstFreeNumber() throws Exception {
		String name = unique("same");
		assertEquals(name, object(new ValidateAdhocAction(), "name", name, "catalogId", ADHOC_ROOT).getString("name"));
		save(name);
		assertEquals(name + "_1", object(new ValidateAdhocAction(), "name", name, "catalogId", ADHOC_ROOT).getString("name"));
		assertEquals(name + "_1", save(name).getString("name"));
		assertEquals(name + "_2", save(name).getString("name"));
		assertEquals(name, object(new ValidateAdhocAction(), "name", name, "catalogId", ROOT).getString("name"));
		// A name ending in a backslash must also get "_1" appended, and the body is compared as
		// raw text.
		String slash = unique("same") + "\\";
		run(new SaveAdhocAction(), null, "name", slash, "content", xml(), "catalogId", ADHOC_ROOT);
		assertEquals("{\"name\":\"" + slash + "_1\"}", run(new ValidateAdhocAction(), null, "name", slash, "catalogId", ADHOC_ROOT).getContentAsString());
	}

	/**
	 * For reportType "0", params come from dataset params whose refId is the report's templateId,
	 * with desc as label. For reportType "1", they come from the inputs in the report's XML.
	 */
	@Test
	public void paramsInfoListsTheTemplatesParamsOrTheReportsInputs() throws Exception {
		TRpReport report = new TRpReport();
		report.setName(unique("r"));
		report.setTemplateId(unique("t"));
		ROOTDAOUtils.getROOTDAO().save(report);
		TRpDatasetParam param = new TRpDatasetParam();
		param.setType("2");
		param.setRefId(report.getTemplateId());
		param.setName("region");
		param.setDesc("Region");
		ROOTDAOUtils.getROOTDAO().save(param);
		JSONArray template = array(new ReportParamsInfoAction(), "id", report.getId(), "reportType", "0");
		assertEquals(Arrays.asList("region"), values(template, "name"));
		assertEquals(Arrays.asList("Region"), values(template, "label"));

		JSONArray adhoc = array(new ReportParamsInfoAction(), "id", save(unique("p")).getString("id"), "reportType", "1");
		assertEquals(Arrays.asList(paramId()), values(adhoc, "paramId"));
		assertEquals(Arrays.asList("Least id"), values(adhoc, "label"));
	}

	/**
	 * The FormFile is a dynamic proxy: getFileData returns the given bytes and every other method
	 * returns null. A method with a primitive return type would then throw NullPointerException,
	 * so the upload path may only rely on getFileData.
	 */
	static JSONObject upload(MockHttpSession session, String name, final byte[] data) throws Exception {
		ImageUploadForm form = new ImageUploadForm();
		form.setSessionId(session.getId());
		form.setEncodeFileName(URLEncoder.encode(name, "UTF-8"));
		form.setFile((FormFile) Proxy.newProxyInstance(FormFile.class.getClassLoader(), new Class[] { FormFile.class },
				(p, m, a) -> m.getName().equals("getFileData") ? data : null));
		return JSONObject.fromObject(run(new ImageUploadAction(), form).getContentAsString());
	}

	/**
	 * The session is registered with ReportSessionContext so the upload can find it by the id the
	 * form carries.
	 */
	@Test
	public void anUploadedImageIsServedReplacedByNameAndDeleted() throws Exception {
		MockHttpSession session = new MockHttpSession();
		session.setAttribute(GlobalInfo.KEY_GLOBAL_INFO, GlobalInfo.getCurrentInstance());
		ReportSessionContext.getInstance().addSession(session);
		// The ".PNG" ending must be stored as suffix "png", and the name contains a backslash to
		// check it is kept as is.
		String name = unique("logo") + "\\.PNG";
		String id = upload(session, name, new byte[] { 1, 2 }).getString("msg");
		assertEquals("png", ImageService.getInstance().load(id).getSuffix());
		// A second upload under the same name must keep the id and replace the bytes, which is why
		// the served content is { 3, 4, 5 }.
		assertEquals(id, upload(session, name, new byte[] { 3, 4, 5 }).getString("msg"));

		MockHttpServletResponse image = run(new ImageContentAction(), null, "name", name);
		assertEquals("image/png;charset=GBK", image.getContentType());
		assertTrue(Arrays.equals(new byte[] { 3, 4, 5 }, image.getContentAsByteArray()));
		assertTrue(Arrays.equals(new byte[] { 3, 4, 5 }, run(new ImageContentAction(), null, "id", id).getContentAsByteArray()));

		// Acting as teller "clerk": deleting admin's image must fail. signIn then switches back to
		// admin.
		GlobalInfo.setCurrentInstance(new GlobalInfo("clerk", "0001", new Date()));
		assertFalse("another teller's image", object(new ImageDeleteAction(), "id", id).getBoolean("success"));
		signIn();
		assertTrue(object(new ImageDeleteAction(), "id", id).getBoolean("success"));
		assertNull(ImageService.getInstance().findByName(name));
		// run still puts the current GlobalInfo into the request's own session. So the failed
		// upload shows that the action checks the registered session named by the form's
		// sessionId.
		session.removeAttribute(GlobalInfo.KEY_GLOBAL_INFO);
		assertFalse(upload(session, name, new byte[] { 1 }).getBoolean("success"));
	}
}
