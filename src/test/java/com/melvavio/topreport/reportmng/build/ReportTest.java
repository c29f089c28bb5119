/*
 * Sets up a MySQL data database holding a t_sales table, plus one datasource and one template that
 * read from it, and then runs custom reports end to end. Reports are defined and renamed through
 * ReportUpdate and listed through ReportGetter. They are viewed and printed through the Struts
 * actions and exported to each format through JasperUtils.export. prepare() fills the static
 * datasourceId and template on its first call and returns at once after that. It must run before
 * define() or view() are used, because record() reads datasourceId. DemoTest and ReportImportTest
 * call prepare, template, define and view too, so these statics are shared across test classes in
 * the same JVM.
 */
package com.melvavio.topreport.reportmng.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.topreport.SpringTestSupport;
import com.melvavio.topreport.adhoc.print.PrinterEnum;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.jasper.JasperUtils;
import com.melvavio.topreport.entity.TRpDatasource;
import com.melvavio.topreport.entity.TRpImage;
import com.melvavio.topreport.entity.TRpTemplate;
import com.melvavio.topreport.reportmng.build.action.ReportPrintAction;
import com.melvavio.topreport.reportmng.build.action.ReportViewAction;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.hibernate.Hibernate;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Custom reports on the table t_sales of the database <test database>_data: a template with the
 * parameter region lists the rows of that region as "row<id>-<amount>".
 */
public class ReportTest extends SpringTestSupport {

	/**
	 * Same naming as the scratch databases: the test database name with _data appended.
	 */
	private static final String DATA_DB = System.getProperty("jdbc.url").replaceFirst(".*/([^?]*).*", "$1") + "_data";

	/**
	 * Catalog id used for every report defined here and for catalog filters in queries.
	 */
	private static final String ROOT = "00000000000000000000000000000000";

	/** No dynamic template: segment 0 of dynamicTemplateId is never read, and BaseUpdate turns "" into null. */
	public static final String NONE = "x";

	/**
	 * Also serves as the flag that prepare() has run; ReportImportTest reads it in the same
	 * package.
	 */
	static String datasourceId;

	public static TRpTemplate template;

	/**
	 * Drops and re-creates t_sales with three north rows (amounts 10, 20, 30) and one south row
	 * (40). With region north, a report therefore prints row1-10, row2-20 and row3-30. Only a
	 * non-null datasourceId stops a rerun, so a failure before the datasource is saved repeats the
	 * whole setup on the next call.
	 */
	public static void prepare() throws Exception {
		if (datasourceId != null) {
			return;
		}
		// createDatabaseIfNotExist lets the first run on a clean server create the data database.
		Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DATA_DB + "?createDatabaseIfNotExist=true", "root", "");
		Statement st = c.createStatement();
		st.execute("drop table if exists t_sales");
		st.execute("create table t_sales (id int primary key, region varchar(20), amount int)");
		st.execute("insert into t_sales values (1,'north',10),(2,'north',20),(3,'north',30),(4,'south',40)");
		c.close();
		TRpDatasource ds = new TRpDatasource();
		ds.setName(unique("ds"));
		ds.setDriverTypeName("MYSQL");
		ds.setConfigType("1");
		ds.setIp("127.0.0.1");
		ds.setPort(3306);
		ds.setSid(DATA_DB);
		ds.setUsername("root");
		ds.setPassword("");
		datasourceId = (String) ROOTDAOUtils.getROOTDAO().save(ds);
		template = template("Sales", null);
	}

	/**
	 * The query selects the rows of $P{region} ordered by id. The title shows the title text, plus
	 * the image when one is given. Each detail line prints "row" + id + "-" + amount, so id 2 with
	 * amount 20 gives row2-20.
	 */
	static String jrxml(String title, String image) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"sales\" pageWidth=\"595\" pageHeight=\"842\""
				+ " columnWidth=\"555\" leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">\n"
				+ "<parameter name=\"region\" class=\"java.lang.String\"/>\n"
				+ "<queryString><![CDATA[select id, amount from t_sales where region = $P{region} order by id]]></queryString>\n"
				+ "<field name=\"id\" class=\"java.lang.Integer\"/><field name=\"amount\" class=\"java.lang.Integer\"/>\n"
				+ "<title><band height=\"40\"><staticText><reportElement x=\"0\" y=\"0\" width=\"300\" height=\"20\"/><text><![CDATA[" + title
				+ "]]></text></staticText>"
				+ (image == null ? "" : image(image))
				+ "</band></title>\n"
				+ "<detail><band height=\"20\"><textField><reportElement x=\"0\" y=\"0\" width=\"300\" height=\"20\"/>"
				+ "<textFieldExpression><![CDATA[\"row\" + $F{id} + \"-\" + $F{amount}]]></textFieldExpression></textField></band></detail>\n"
				+ "</jasperReport>";
	}

	/**
	 * The image text goes unchanged between quotes inside the expression, so it is read as a
	 * string literal naming the image.
	 */
	private static String image(String image) {
		return "<image><reportElement x=\"300\" y=\"0\" width=\"40\" height=\"40\"/><imageExpression><![CDATA[\"" + image
				+ "\"]]></imageExpression></image>";
	}

	public static TRpTemplate template(String title, String image) throws Exception {
		return saved(title, jrxml(title, image));
	}

	/**
	 * Saves under a unique name built from the title. Afterwards it sets a second Blob over the
	 * same bytes, so the returned object holds content that export() can read from the start.
	 */
	static TRpTemplate saved(String title, String jrxml) throws Exception {
		TRpTemplate t = new TRpTemplate();
		t.setName(unique(title));
		t.setType("2");
		t.setStatus("1");
		byte[] bytes = jrxml.getBytes("UTF-8");
		t.setContent(Hibernate.createBlob(bytes));
		ROOTDAOUtils.getROOTDAO().save(t);
		t.setContent(Hibernate.createBlob(bytes));
		return t;
	}

	/**
	 * Builds one report record as JSON. define() passes state 1 and renames pass 2. Every record
	 * uses ROOT as its catalog and the prepared datasource.
	 */
	private static String record(int state, String id, String name, String templateId, String dynamicTemplateId) {
		JSONObject r = new JSONObject();
		r.put("recordState", String.valueOf(state));
		r.put("id", id);
		r.put("name", name);
		r.put("catalogId", ROOT);
		r.put("templateId", templateId);
		r.put("datasourceId", datasourceId);
		r.put("dynamicTemplateId", dynamicTemplateId);
		return r.toString();
	}

	/**
	 * Wraps the records and params under reportMng and sends them to the update named by id.
	 */
	private static JSONObject reportUpdate(String id, String params, String... records) throws Exception {
		return update(id, "{\"reportMng\":{\"params\":" + params + ",\"records\":[" + String.join(",", records) + "]}}");
	}

	/** Defines a report named name on the template, with the dynamic templates given, and returns its row. */
	public static JSONObject define(String name, String templateId, String dynamicTemplateId) throws Exception {
		// Asserts the update succeeded, then returns the first row the getter lists for that name.
		assertTrue(reportUpdate("ReportUpdate", "{}", record(1, "", name, templateId, dynamicTemplateId)).getBoolean("success"));
		return reports(name).getJSONObject(0);
	}

	private static JSONArray reports(String name) throws Exception {
		return query("ReportGetter", "reportType", "0", "catalogId", ROOT, "name", name).getJSONArray("content");
	}

	/**
	 * URL-encodes the JSON first and then Base64-encodes it, the two-step form the actions decode
	 * from the params parameter.
	 */
	static String encode(String json) throws Exception {
		return Base64.encodeBase64String(URLEncoder.encode(json, "UTF-8").getBytes("UTF-8"));
	}

	/**
	 * Always asks for region north; limit is left out when null.
	 */
	private static MockHttpServletResponse run(org.apache.struts.action.Action action, String id, String limit) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/reportmng/x.do");
		request.addParameter("id", id);
		request.addParameter("params", encode("{\"region\":\"north\"}"));
		if (limit != null) {
			request.addParameter("limit", limit);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		action.execute(null, null, request, response);
		return response;
	}

	static String view(String id, String limit) throws Exception {
		return run(new ReportViewAction(), id, limit).getContentAsString();
	}

	/**
	 * Opens its own connection to the data database and closes it even when the export throws.
	 * imageMode is passed through unchanged.
	 */
	private static byte[] export(PrinterEnum type, TRpTemplate t, int imageMode) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("region", "north");
		Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DATA_DB, "root", "");
		try {
			JasperUtils.export(type, out, t.getContent().getBinaryStream(), params, conn, imageMode);
		} finally {
			conn.close();
		}
		return out.toByteArray();
	}

	private static String pdfText(byte[] pdf) throws Exception {
		PDDocument doc = PDDocument.load(new ByteArrayInputStream(pdf));
		try {
			return new PDFTextStripper().getText(doc);
		} finally {
			doc.close();
		}
	}

	/**
	 * Today plus offsetDays whole days (86400000 ms each), formatted as month and day, for example
	 * "03,07".
	 */
	private static String mmdd(long offsetDays) {
		return new SimpleDateFormat("MM,dd").format(new Date(System.currentTimeMillis() + offsetDays * 86400000L));
	}

	@Test
	public void reportsAreDefinedListedRenamedAndDeleted() throws Exception {
		prepare();
		String name = unique("r"), renamed = unique("renamed");
		JSONObject row = define(name, template.getId(), NONE);
		String id = row.getString("id");
		// The returned row carries display names joined from the ids, including the ROOT catalog's
		// label and the creating user.
		assertEquals(template.getName(), row.getString("templateIdName"));
		assertEquals("自定义报表", row.getString("catalogIdName"));
		assertEquals("admin", row.getString("createdByName"));
		assertFalse(row.getString("datasourceIdName").isEmpty());

		assertTrue(reportUpdate("ReportUpdate", "{}", record(2, id, renamed, template.getId(), NONE)).getBoolean("success"));
		JSONArray found = query("ReportQueryGetter", "id", id, "reportType", "0").getJSONArray("content");
		assertEquals(renamed, found.getJSONObject(0).getString("name"));
		// A trailing backslash is stored literally. An id or catalogId with one added therefore
		// matches nothing, so the backslash is not read as an escape.
		assertTrue(reportUpdate("ReportUpdate", "{}", record(2, id, renamed + "\\", template.getId(), NONE)).getBoolean("success"));
		assertEquals(renamed + "\\", query("ReportQueryGetter", "id", id, "reportType", "0").getJSONArray("content").getJSONObject(0).getString("name"));
		assertTrue(query("ReportQueryGetter", "id", id + "\\", "reportType", "0").getJSONArray("content").isEmpty());
		assertTrue(query("ReportGetter", "reportType", "0", "catalogId", ROOT + "\\", "name", renamed).getJSONArray("content").isEmpty());

		assertTrue(reportUpdate("ReportDeleteUpdate", "{\"reportType\":\"0\"}", "{\"recordState\":\"3\",\"id\":\"" + id + "\"}").getBoolean("success"));
		assertTrue(query("ReportQueryGetter", "id", id, "reportType", "0").getJSONArray("content").isEmpty());
		// Deleting an id that is already gone answers failure.
		assertFalse(reportUpdate("ReportDeleteUpdate", "{\"reportType\":\"0\"}", "{\"recordState\":\"3\",\"id\":\"" + id + "\"}").getBoolean("success"));
	}

	@Test
	public void viewShowsTheRowsOfTheParameterAsHtml() throws Exception {
		prepare();
		String html = view(define(unique("v"), template.getId(), NONE).getString("id"), "1");
		assertTrue(html.contains("<html"));
		assertTrue(html.contains("row1-10") && html.contains("row2-20") && html.contains("row3-30"));
		// The south row is left out by the region parameter.
		assertFalse(html.contains("row4-40"));
	}

	@Test
	public void viewWithLimitTwoStopsAtTheConfiguredSize() throws Exception {
		prepare();
		String id = define(unique("l"), template.getId(), NONE).getString("id");
		// Keeps the configured value so the finally block restores it for other tests.
		Object size = ReportConfigUtils.getConfiguration().getProperty("report.view.max.size");
		ReportConfigUtils.getConfiguration().setProperty("report.view.max.size", "2");
		try {
			// With limit 2 the view stops after two rows, at the configured size of 2.
			String html = view(id, "2");
			assertTrue(html.contains("row2-20"));
			assertFalse(html.contains("row3-30"));
			// With limit 1 or no limit the size cap does not apply, and all three rows show.
			assertTrue(view(id, "1").contains("row3-30"));
			assertTrue(view(id, null).contains("row3-30"));
		} finally {
			ReportConfigUtils.getConfiguration().setProperty("report.view.max.size", size);
		}
	}

	@Test
	public void aPageBeyondTheMatchesIsEmpty() throws Exception {
		String none = unique("none");
		// Page 2 of a name with no matches is empty for report types 0 and 1.
		assertTrue(query("ReportGetter", "reportType", "0", "name", none, "everyPage", "10", "nextPage", "2").getJSONArray("content").isEmpty());
		assertTrue(query("ReportGetter", "reportType", "1", "name", none, "everyPage", "10", "nextPage", "2").getJSONArray("content").isEmpty());
	}

	@Test
	public void printAnswersAPdfHoldingTheRows() throws Exception {
		prepare();
		MockHttpServletResponse response = run(new ReportPrintAction(), define(unique("p"), template.getId(), NONE).getString("id"), null);
		assertEquals("application/pdf", response.getContentType());
		String text = pdfText(response.getContentAsByteArray());
		assertTrue(text.contains("row1-10") && text.contains("row3-30"));
		assertFalse(text.contains("row4-40"));
	}

	@Test
	public void theDynamicTemplateOfTodayWinsOverTheReportsOwn() throws Exception {
		prepare();
		TRpTemplate today = template("Today", null), past = template("Past", null);
		// Both segments touch today: Today runs from today to 12,32, and Past runs from 00,00 up
		// to today. The view must show Today, neither Past nor the report's own Sales template.
		String dynamic = "x&" + mmdd(0) + "," + "12,32," + today.getId() + ",today&00,00," + mmdd(0) + "," + past.getId() + ",past";
		JSONObject row = define(unique("d"), template.getId(), dynamic);
		assertTrue(row.getString("dynamicTemplateId").contains(today.getId()));
		String html = view(row.getString("id"), "1");
		assertTrue(html.contains("Today"));
		assertFalse(html.contains("Sales") || html.contains("Past"));

		// A range that merely ends today does not apply, so the report falls back to its own Sales
		// template.
		String pastOnly = "x&00,00," + mmdd(0) + "," + past.getId() + ",past";
		assertTrue(view(define(unique("d"), template.getId(), pastOnly).getString("id"), "1").contains("Sales"));
	}

	@Test
	public void aTakenNameGetsTheFirstFreeNumber() throws Exception {
		prepare();
		String name = unique("same");
		// Three reports defined under one name, then a fourth renamed to it, end up as name,
		// name_1, name_2 and name_3.
		for (int i = 0; i < 3; i++) {
			define(name, template.getId(), NONE);
		}
		String other = define(unique("other"), template.getId(), NONE).getString("id");
		assertTrue(reportUpdate("ReportUpdate", "{}", record(2, other, name, template.getId(), NONE)).getBoolean("success"));

		Set<String> names = new TreeSet<String>();
		for (Object row : reports(name)) {
			names.add(((JSONObject) row).getString("name"));
		}
		assertEquals(new TreeSet<String>(Arrays.asList(name, name + "_1", name + "_2", name + "_3")), names);
	}

	@Test
	public void everyFormatProducesItsKindOfOutput() throws Exception {
		prepare();
		assertTrue(new String(export(PrinterEnum.PDF, template, 2), "ISO-8859-1").startsWith("%PDF"));
		assertTrue(new String(export(PrinterEnum.RTF, template, 2), "ISO-8859-1").startsWith("{\\rtf"));
		byte[] xls = export(PrinterEnum.XLS, template, 2);
		// Reads the first four bytes as a big-endian int and compares it with the expected
		// constant.
		assertEquals(0xD0CF11E0, ((xls[0] & 0xff) << 24 | (xls[1] & 0xff) << 16 | (xls[2] & 0xff) << 8 | (xls[3] & 0xff)));
		assertTrue(new String(export(PrinterEnum.CSV, template, 2), "UTF-8").contains("row3-30"));
		assertTrue(new String(export(PrinterEnum.TXT, template, 2), "UTF-8").contains("row3-30"));
		assertTrue(new String(export(PrinterEnum.HTML, template, 2), "UTF-8").contains("<html"));
		assertTrue(zipEntries(export(PrinterEnum.DOCX, template, 2)).containsKey("word/document.xml"));

		// The JPEG output is a zip with one entry per page. Each entry must end in .jpg and begin
		// with bytes 0xFF, 0xD8.
		Map<String, byte[]> pages = zipEntries(export(PrinterEnum.JPEG, template, 2));
		assertFalse(pages.isEmpty());
		for (Map.Entry<String, byte[]> page : pages.entrySet()) {
			assertTrue(page.getKey().endsWith(".jpg"));
			assertEquals(0xFF, page.getValue()[0] & 0xff);
			assertEquals(0xD8, page.getValue()[1] & 0xff);
		}
	}

	/**
	 * Maps each entry name to its bytes; IOUtils reads only to the end of the current entry.
	 */
	private static Map<String, byte[]> zipEntries(byte[] zip) throws Exception {
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
			entries.put(e.getName(), IOUtils.toByteArray(in));
		}
		return entries;
	}

	@Test
	public void anImageNamedInTheTemplateComesFromTRpImage() throws Exception {
		prepare();
		// An 8x8 PNG saved in TRpImage under a unique name that the template then uses as its
		// image expression.
		BufferedImage png = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(png, "png", bytes);
		TRpImage image = new TRpImage();
		image.setImageName(unique("logo") + ".png");
		image.setSuffix("png");
		image.setCreateTime("20240101000000");
		image.setContent(Hibernate.createBlob(bytes.toByteArray()));
		String imageId = (String) ROOTDAOUtils.getROOTDAO().save(image);
		TRpTemplate withImage = template("Logo", image.getImageName());

		// The PDF must embed the stored image as an image object.
		assertTrue(new String(export(PrinterEnum.PDF, withImage, 2), "ISO-8859-1").contains("/Subtype/Image"));
		// CONTEXT_PATH is a static setting, so this value stays for every later export in the JVM.
		// With mode 3, the HTML links to the image action by the stored id.
		JasperUtils.CONTEXT_PATH = "http://127.0.0.1:8080";
		assertTrue(new String(export(PrinterEnum.HTML, withImage, 3), "UTF-8").contains("/adhoc/image.do?id=" + imageId));

		// in the detail band too, the viewed page points at the image action instead of loading the image
		TRpTemplate inDetail = saved("Rows",
				jrxml("Rows", null).replace("<detail><band height=\"20\">", "<detail><band height=\"40\">" + image(image.getImageName())));
		// Port 1 makes fetching through this context path fail, so the view can only pass by
		// linking to the image.
		JasperUtils.CONTEXT_PATH = "http://127.0.0.1:1";
		assertTrue(view(define(unique("i"), inDetail.getId(), NONE).getString("id"), "1").contains("/adhoc/image.do?id=" + imageId));
	}

	@Test
	public void anImageTheImageTableLacksIsPrintedFromWhereTheTemplateNamesIt() throws Exception {
		prepare();
		// The classpath resource named in the template has no TRpImage row, yet the printed PDF
		// must still hold an image.
		TRpTemplate t = template("Classpath", "net/sf/jasperreports/view/images/jricon.GIF");
		MockHttpServletResponse response = run(new ReportPrintAction(), define(unique("c"), t.getId(), NONE).getString("id"), null);
		assertTrue(new String(response.getContentAsByteArray(), "ISO-8859-1").contains("/Subtype/Image"));
	}

	@Test
	public void anHttpsImageIsViewedFromItsAddress() throws Exception {
		prepare();
		TRpTemplate t = template("Remote", "https://www.example.com/logo.png");
		// The view keeps the https address as the img src, unchanged.
		assertTrue(view(define(unique("h"), t.getId(), NONE).getString("id"), "1").contains("<img src=\"https://www.example.com/logo.png\""));
	}
}
