/*
 * Exports a custom report through ReportExportAction together with its dynamic template, two
 * datasources and a template parameter whose editor reads choices from a dataset in its own
 * dataset catalog. The test then imports that report into a report catalog through the import
 * check action and CommUpdateServlet. check() uploads the file and reads back the listed clashes,
 * and importAll() sends every clash back renamed with a suffix. The tests then follow ids through
 * the stored rows to see that each copy links to the other copies and views the same data. Both
 * steps use the one MockHttpSession, so check() must run before importAll().
 */
package com.melvavio.topreport.reportmng.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.ebank.framework.web.commQuery.CommQueryServlet;
import com.melvavio.ebank.framework.web.commQuery.CommUpdateServlet;
import com.melvavio.topreport.datamng.DataTestSupport;
import com.melvavio.topreport.datamng.cache.impl.WritableDatasetCacheManagerImpl;
import com.melvavio.topreport.entity.TRpCatalog;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetCatalog;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetFieldEditor;
import com.melvavio.topreport.entity.TRpDatasetParam;
import com.melvavio.topreport.entity.TRpDatasource;
import com.melvavio.topreport.entity.TRpDynamicTemplate;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.entity.TRpTemplate;
import com.melvavio.topreport.reportmng.build.action.ReportExportAction;
import com.melvavio.topreport.reportmng.build.action.ReportImportCheckAction;
import com.melvavio.topreport.reportmng.template.action.TemplateUploadForm;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.upload.FormFile;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * A report of ReportTest whose template parameter picks its value from a dataset, exported and
 * imported into another catalog.
 */
public class ReportImportTest extends DataTestSupport {

	/**
	 * One session for every request, so the getter and update calls see the clashes the check step
	 * listed.
	 */
	private final MockHttpSession session = new MockHttpSession();

	/**
	 * Set by export(); catalogName lets tests find the dataset catalog again by its name.
	 */
	private String reportId, catalogName;

	private static ROOTDAO dao() {
		return ROOTDAOUtils.getROOTDAO();
	}

	/** Defines the report with its dynamic template and its parameter's dataset (its catalog under parentId), and exports it. */
	private byte[] export(String parentId) throws Exception {
		ReportTest.prepare();
		TRpDatasource ds = new TRpDatasource();
		ds.setName(unique("pwd"));
		ds.setDriverTypeName("MYSQL");
		ds.setUsername("nobody");
		ds.setPassword("s3cret");
		// This datasource's password must reach the imported copy unchanged.
		dao().save(ds);
		TRpDatasetCatalog catalog = new TRpDatasetCatalog();
		catalog.setName(catalogName = unique("cat"));
		catalog.setParentId(parentId);
		dao().save(catalog);
		TRpDataset dataset = new TRpDataset();
		// The trailing backslash in the name checks that names pass through export and import
		// literally.
		dataset.setName(unique("regions") + "\\");
		dataset.setQueryStr("select distinct region from t_sales");
		dataset.setDatasourceId(ds.getId());
		dataset.setCatalogId(catalog.getId());
		dao().save(dataset);
		TRpDatasetField field = new TRpDatasetField();
		field.setName("region");
		field.setDatasetId(dataset.getId());
		dao().save(field);
		TRpDatasetFieldEditor editor = new TRpDatasetFieldEditor();
		editor.setName(unique("pick"));
		editor.setDataSrc(dataset.getId());
		dao().save(editor);
		TRpTemplate template = ReportTest.template("Sales", null);
		TRpDatasetParam param = new TRpDatasetParam();
		param.setName("region");
		// The parameter hangs off the template through refId and gets its choices through the
		// editor, whose dataSrc is the dataset id. An import therefore has to rewrite both links.
		param.setType("2");
		param.setRefId(template.getId());
		param.setEditorId(editor.getId());
		dao().save(param);
		// After the unread "x", one segment runs from 01,01 to 12,32 on the report's own template,
		// so the report gets one TRpDynamicTemplate row.
		reportId = ReportTest.define(unique("r"), template.getId(), "x&01,01,12,32," + template.getId() + "," + unique("dyn")).getString("id");

		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/reportmng/reportExport.do");
		request.addParameter("id", reportId);
		request.addParameter("reportType", "0");
		request.addParameter("flag", "true,true,true");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ReportExportAction().execute(null, null, request, response);
		// The export answers as a file download.
		assertTrue(response.getHeader("Content-Disposition").startsWith("attachment;filename="));
		return response.getContentAsByteArray();
	}

	/** Checks the file against the catalog and answers the clashes listed. */
	private JSONArray check(final byte[] file, String catalogId) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/reportmng/reportImportCheck.do");
		request.setSession(session);
		request.addParameter("catalogId", catalogId);
		TemplateUploadForm form = new TemplateUploadForm();
		// Only getInputStream answers, returning the file bytes; every other FormFile method
		// returns null.
		form.setFilePath((FormFile) Proxy.newProxyInstance(FormFile.class.getClassLoader(), new Class[] { FormFile.class },
				(p, m, a) -> m.getName().equals("getInputStream") ? new ByteArrayInputStream(file) : null));
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ReportImportCheckAction().execute(null, form, request, response);
		// Checks that errCode 002 is in the body; the body itself serves as the assert message.
		assertTrue(response.getContentAsString(), response.getContentAsString().contains("\"errCode\":\"002\""));
		// The listed clashes are read back through the generic query servlet, using the same
		// session.
		return call(new CommQueryServlet(), session, "ReportImportCheckGetter").getJSONArray("content");
	}

	/** Imports with every listed clash selected as given, its name ending in suffix. */
	private JSONObject importAll(JSONArray clashes, String suffix, String select) throws Exception {
		// Makes a deep copy through JSON text, so the caller's clashes stay unchanged and can be
		// reused with another suffix or selection.
		JSONArray rows = JSONArray.fromObject(clashes.toString());
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = rows.getJSONObject(i);
			// Each clash is sent as recordState 2 with its name extended by the suffix and the
			// given select flag.
			row.put("recordState", "2");
			row.put("name", row.getString("name") + suffix);
			row.put("select", select);
		}
		return call(new CommUpdateServlet(), session, "ReportImportCheckUpdate", "updateData",
				dataset("ReportImportCheck", row(), (JSONObject[]) rows.toArray(new JSONObject[0])).toString());
	}

	/**
	 * Collects every "row<id>-<amount>" text in page order, for example [row1-10, row2-20,
	 * row3-30].
	 */
	private static List<String> rows(String html) {
		List<String> rows = new ArrayList<String>();
		for (Matcher m = Pattern.compile("row\\d+-\\d+").matcher(html); m.find();) {
			rows.add(m.group());
		}
		return rows;
	}

	/**
	 * Sorting makes the result independent of the order clashes are listed in, while duplicates
	 * stay, so two datasources show twice.
	 */
	private static String types(JSONArray rows) {
		List<String> types = new ArrayList<String>();
		for (int i = 0; i < rows.size(); i++) {
			types.add(rows.getJSONObject(i).getString("type"));
		}
		Collections.sort(types);
		return types.toString();
	}

	/**
	 * A fresh report catalog under ROOT; it holds no report yet, so the report itself cannot clash
	 * there.
	 */
	private TRpCatalog catalog() throws Exception {
		TRpCatalog c = new TRpCatalog();
		c.setName(unique("target"));
		c.setType("0");
		c.setReportType("0");
		c.setParentId(ROOT);
		dao().save(c);
		return c;
	}

	/**
	 * Asserts exactly one match, with the HQL as the message, and casts it to the caller's type.
	 */
	private <T> T one(String hql) throws Exception {
		List<?> list = dao().queryByQL2List(hql);
		assertEquals(hql, 1, list.size());
		@SuppressWarnings("unchecked")
		T t = (T) list.get(0);
		return t;
	}

	@Test
	public void anImportedCopyIsLinkedToItsOwnCopiesAndViewsTheSameRows() throws Exception {
		byte[] file = export(ROOT);
		// the target holds the dataset catalog under another id
		TRpDatasetCatalog old = one("from TRpDatasetCatalog po where po.name='" + catalogName + "'");
		dao().delete(old);
		TRpDatasetCatalog catalog = new TRpDatasetCatalog();
		catalog.setName(catalogName);
		catalog.setParentId(ROOT);
		dao().save(catalog);
		TRpCatalog target = catalog();

		JSONArray clashes = check(file, target.getId());
		// The target is a new catalog, so the report is not listed as a clash, but every other
		// exported row is.
		assertEquals("[dataset, datasource, datasource, dynTemplate, editor, template]", types(clashes));
		// The suffix ends in a backslash, so the renamed copies carry one too.
		String c = unique("_c") + "\\";
		assertTrue(importAll(clashes, c, "true").getBoolean("success"));

		TRpReport original = (TRpReport) dao().query(TRpReport.class, reportId);
		TRpReport copy = one("from TRpReport po where po.catalogId='" + target.getId() + "'");
		assertEquals(original.getName(), copy.getName());
		TRpTemplate template = (TRpTemplate) dao().query(TRpTemplate.class, copy.getTemplateId());
		assertEquals(((TRpTemplate) dao().query(TRpTemplate.class, original.getTemplateId())).getName() + c, template.getName());
		TRpDynamicTemplate dyn = one("from TRpDynamicTemplate po where po.reportId='" + copy.getId() + "'");
		assertEquals(template.getId(), dyn.getTemplateId());
		// The original keeps its single dynamic template row; the copy's row is a new one.
		assertEquals(1, dao().queryByQL2List("from TRpDynamicTemplate po where po.reportId='" + reportId + "'").size());
		TRpDatasource reportDs = (TRpDatasource) dao().query(TRpDatasource.class, copy.getDatasourceId());
		assertEquals(((TRpDatasource) dao().query(TRpDatasource.class, ReportTest.datasourceId)).getName() + c, reportDs.getName());

		TRpDatasetParam param = one("from TRpDatasetParam po where po.type='2' and po.refId='" + template.getId() + "'");
		TRpDatasetFieldEditor editor = (TRpDatasetFieldEditor) dao().query(TRpDatasetFieldEditor.class, param.getEditorId());
		assertTrue(editor.getName().endsWith(c));
		TRpDataset dataset = (TRpDataset) dao().query(TRpDataset.class, editor.getDataSrc());
		assertTrue(dataset.getName().endsWith(c));
		// The dataset goes into the catalog re-created by name, not under the exported catalog id.
		assertEquals(catalog.getId(), dataset.getCatalogId());
		// The dataset cache must already answer the copied dataset under its new id.
		assertEquals(dataset.getName(), ((WritableDatasetCacheManagerImpl) ApplicationContextUtils.getBean(WritableDatasetCacheManagerImpl.BEAN_ID))
				.getDataset(dataset.getId()).getName());
		assertEquals("region", this.<TRpDatasetField>one("from TRpDatasetField po where po.datasetId='" + dataset.getId() + "'").getName());
		TRpDatasource datasetDs = (TRpDatasource) dao().query(TRpDatasource.class, dataset.getDatasourceId());
		assertTrue(datasetDs.getName().startsWith("pwd") && datasetDs.getName().endsWith(c));
		assertEquals("s3cret", datasetDs.getPassword());

		// Region north gives ids 1 to 3, so the copy views the same rows as the original.
		assertEquals("[row1-10, row2-20, row3-30]", rows(ReportTest.view(copy.getId(), "1")).toString());
		assertEquals(rows(ReportTest.view(reportId, "1")), rows(ReportTest.view(copy.getId(), "1")));
	}

	@Test
	public void aRootCatalogNewToTheTargetIsStoredWithoutParent() throws Exception {
		// A dataset catalog without a parent, used as the parent of the exported dataset catalog.
		TRpDatasetCatalog root = new TRpDatasetCatalog();
		root.setName(unique("root"));
		dao().save(root);
		try {
			byte[] file = export(root.getId());
			// the target lacks the dataset's catalogs
			dao().delete(this.<TRpDatasetCatalog>one("from TRpDatasetCatalog po where po.name='" + catalogName + "'"));
			// Deleting both catalogs makes the whole catalog chain new to the target.
			dao().delete(root);

			assertTrue(importAll(check(file, catalog().getId()), unique("_c"), "true").getBoolean("success"));
			TRpDatasetCatalog stored = one("from TRpDatasetCatalog po where po.name='" + root.getName() + "'");
			// The imported top catalog has no parent, and its child hangs under the top catalog's
			// new id.
			assertNull(stored.getParentId());
			assertEquals(stored.getId(), this.<TRpDatasetCatalog>one("from TRpDatasetCatalog po where po.name='" + catalogName + "'").getParentId());
		} finally {
			// DemoContext imports into the one root dataset catalog
			dao().delete("from TRpDatasetCatalog po where po.name='" + catalogName + "'");
			// Cleanup goes by name because the imported catalogs have new ids.
			dao().delete("from TRpDatasetCatalog po where po.name='" + root.getName() + "'");
		}
	}

	@Test
	public void aClashingNameIsRefusedUntilRenamed() throws Exception {
		byte[] file = export(ROOT);
		// Importing into ROOT, where the original report lives, adds the report to the clashes.
		JSONArray clashes = check(file, ROOT);
		assertEquals("[dataset, datasource, datasource, dynTemplate, editor, report, template]", types(clashes));
		String c = unique("_c"), name = ((TRpReport) dao().query(TRpReport.class, reportId)).getName() + c;

		// Keeping the clashing names is refused with message RPW0212.
		JSONObject refused = importAll(clashes, "", "true");
		assertFalse(refused.getBoolean("success"));
		assertTrue(refused.getString("message"), refused.getString("message").contains("RPW0212"));
		// With a new suffix but select false, the answer carries RPW0213 and no renamed report is
		// stored.
		assertTrue(importAll(clashes, c, "false").getString("message").contains("RPW0213"));
		assertTrue(dao().queryByQL2List("from TRpReport po where po.name='" + name + "'").isEmpty());

		// Renamed and selected, exactly one report with the new name is stored.
		assertTrue(importAll(clashes, c, "true").getBoolean("success"));
		assertEquals(1, dao().queryByQL2List("from TRpReport po where po.name='" + name + "'").size());
	}
}
