/*
 * Exercises report printing end to end: each test saves a report definition through
 * SaveAdhocAction, runs an action or job against it, then opens the written file and checks its
 * content. The report comes from AdhocDesignerTest's XML, rewritten so its cells read the
 * dataset's lowercase fields. The PDF tests extract the page text with PDFBox and match rows by
 * their spaced-out cell text, so a change in column layout or number formatting breaks those
 * assertions. The export test runs asynchronously and polls the task table before reading the
 * files.
 */
package com.melvavio.topreport.adhoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.topreport.adhoc.action.DownAdhocAction;
import com.melvavio.topreport.adhoc.action.ExportAdhocAction;
import com.melvavio.topreport.adhoc.action.SaveAdhocAction;
import com.melvavio.topreport.adhoc.service.AdhocService;
import com.melvavio.topreport.adhoc.utils.DataRequestKeyUtils;
import com.melvavio.topreport.datamng.DataTestSupport;
import com.melvavio.topreport.entity.TRpPublish;
import com.melvavio.topreport.entity.TRpSynDownReport;
import com.melvavio.topreport.entity.TRpTimeReportInfo;
import com.melvavio.topreport.entity.TRpTimeTaskReport;
import com.melvavio.topreport.reportmng.download.service.SynDownReportService;
import com.melvavio.topreport.sysmng.service.GenerateReportJob;

import java.io.File;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Printing the report of AdhocDesignerTest (title label, grid, chart): as a PDF download, as files
 * exported in the background, and as the file of a timed task.
 */
public class AdhocPrintTest extends DataTestSupport {

	/**
	 * Base64 of a URL-encoded parameter object. The export test expects the same parameters in
	 * their plain JSON form, {"minId":2}, when it rebuilds each file id, so the two must stay in
	 * step.
	 */
	private static final String PARAMS = Base64.encodeBase64String("%7B%22minId%22%3A2%7D".getBytes());

	/** The report of AdhocDesignerTest on the dataset's own fields, titled also in Chinese, without an id of its own. */
	static String save() throws Exception {
		// Dropping the id lets the save assign a fresh one. The expression ${AMT}*2 becomes
		// ${amount}*2, so ink (amount 3) prints 6.0 and pad (8.25) prints 16.5. The added NAME
		// cell makes the name column print the row name.
		String xml = AdhocDesignerTest.xml().replace(" id=\"rpt1\"", "").replace("Sales", "Sales 销售").replace("AMT}", "amount}")
				.replace("field=\"NAME\"", "field=\"name\"").replace("field=\"AMT\"", "field=\"amount\"")
				.replace("<cells>", "<cells><cell headerName=\"NAME\"><expression>${name}</expression><defaultStyle/></cell>");
		// unique keeps each run's report name distinct, so repeated saves do not clash.
		return AdhocDesignerTest.object(new SaveAdhocAction(), "name", unique("print"), "content", xml, "catalogId", AdhocDesignerTest.ADHOC_ROOT)
				.getString("id");
	}

	/**
	 * Closes the document in the finally block, so it is released even when text extraction
	 * throws.
	 */
	static String text(PDDocument pdf) throws Exception {
		try {
			return new PDFTextStripper().getText(pdf);
		} finally {
			pdf.close();
		}
	}

	@Test
	public void aDownloadedPdfHoldsTheTitleTheChosenRowsAndTheChart() throws Exception {
		ActionMapping mapping = new ActionMapping();
		mapping.addForwardConfig(new ActionForward("success", "/adhoc/downAdhoc.jsp", false));
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("id", save());
		request.addParameter("params", PARAMS);
		assertEquals("/adhoc/downAdhoc.jsp", new DownAdhocAction().execute(mapping, null, request, new MockHttpServletResponse()).getPath());

		PDDocument pdf = PDDocument.load(new File((String) request.getAttribute("reportPath")));
		// An image in the first page's resources is taken as evidence that the summary chart was
		// drawn.
		assertFalse(((PDPage) pdf.getDocumentCatalog().getAllPages().get(0)).getResources().getImages().isEmpty());
		String text = text(pdf);
		// The amounts are doubled by the cell expression, so the detail grid shows ink 6.0 and pad
		// 16.5.
		assertTrue(text, text.contains("Sales 销售") && text.contains("ink   6.0") && text.contains("pad   16.5"));
		// With minId 2 the assertions expect pen (id 1) to be left out of the printed rows.
		assertFalse(text, text.contains("pen"));
	}

	/**
	 * Same flow as the PDF test, but for arbitrary XML. It returns the text of the written PDF
	 * without checking the forward path.
	 */
	static String download(String xml) throws Exception {
		ActionMapping mapping = new ActionMapping();
		mapping.addForwardConfig(new ActionForward("success", "/adhoc/downAdhoc.jsp", false));
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("id", AdhocDesignerTest.object(new SaveAdhocAction(), "name", unique("print"), "content", xml, "catalogId",
				AdhocDesignerTest.ADHOC_ROOT).getString("id"));
		request.addParameter("params", PARAMS);
		new DownAdhocAction().execute(mapping, null, request, new MockHttpServletResponse());
		return text(PDDocument.load(new File((String) request.getAttribute("reportPath"))));
	}

	@Test
	public void aGridOfOneColumnGroupsPrintsEachColumnOnceAndNullsBlank() throws Exception {
		// nullif turns ink's price '0.5' into SQL null. This exercises the blank rendering that
		// the final assertion checks.
		String ds = AdhocDesignerTest.dataset("select id, name, nullif(price, '0.5') price from t_sale order by id");
		String xml = "<adhoc xmlns=\"http://www.vendor.example/topreport/adhoc\"><bands><bandDetail height=\"30\"><datagrid left=\"0\" top=\"0\""
				+ " width=\"300\" height=\"30\" dataset=\"" + ds + "\"><headers><header>";
		// Builds a first header row of three group cells above the three field columns.
		for (String group : new String[] { "G1", "G2", "G3" }) {
			xml += "<headerCell name=\"" + group + "\" title=\"" + group + "\" width=\"100\" colspan=\"1\" rowspan=\"1\" group=\"true\"/>";
		}
		xml += "</header><header>";
		for (String field : new String[] { "id", "name", "price" }) {
			xml += "<headerCell name=\"" + field + "\" title=\"" + field + "\" width=\"100\" colspan=\"1\" rowspan=\"2\" group=\"false\"/>";
		}
		xml += "</header></headers><cells><cell headerName=\"id\"><expression>${id}</expression><defaultStyle/></cell><cell headerName=\"name\">"
				+ "<expression>${name}</expression><defaultStyle/></cell><cell headerName=\"price\"><expression>${price}</expression><defaultStyle/></cell>"
				+ "</cells></datagrid></bandDetail></bands></adhoc>";
		String text = download(xml);
		// price is a varchar column, so 12.345 is expected exactly as stored, not reformatted.
		assertTrue(text, text.contains("1   pen   12.345"));
		assertFalse(text, text.contains("null"));
	}

	@Test
	public void aTitleOfAHalfTransparentLabelAndRichTextPrints() throws Exception {
		// Adds a half-transparent background to the title label and appends a rich text control.
		// Its escaped HTML holds backslashes, quotes and a dollar sign.
		String text = download(AdhocDesignerTest.xml().replace("<style>", "<style><bgColor>rgba(255, 0, 0, 0.5)</bgColor>").replace("</label></bandTitle>",
				"</label><richtext left=\"0\" top=\"0\" width=\"300\" height=\"30\"><htmlSource>&lt;p title=\"C:\\dir\\\"&gt;$5&lt;/p&gt;</htmlSource></richtext></bandTitle>"));
		// The HTML source is expected verbatim in the text, with its tags, backslashes and $5
		// kept, rather than rendered.
		assertTrue(text, text.contains("Sales") && text.contains("<p title=\"C:\\dir\\\">$5</p>"));
	}

	@Test
	public void anExportWritesTheReportInEveryFormat() throws Exception {
		String id = save();
		// The last-modified time is part of the file key. defaultString turns a null into an empty
		// string before it is passed to getFiledId.
		String modified = StringUtils.defaultString(AdhocService.getInstance().load(id).getLastModifiedTime());
		// Each format is paired with the text its file must start with once trimmed. The binary
		// prefixes are compared as ISO-8859-1 characters, one per byte.
		String[][] types = { { "PDF", "%PDF" }, { "XLS", "\u00d0\u00cf\u0011\u00e0" }, { "CSV", "Sales" }, { "HTML", "<html" },
				{ "TXT", "Sales" }, { "RTF", "{\\rtf" }, { "DOCX", "PK" }, { "JPEG", "PK" } };
		for (String[] type : types) {
			MockHttpServletRequest request = new MockHttpServletRequest();
			request.addParameter("id", id);
			request.addParameter("exportType", type[0]);
			request.addParameter("params", PARAMS);
			// Export requests are all fired first. The following loop then waits for each
			// background task.
			new ExportAdhocAction().execute(null, null, request, new MockHttpServletResponse());
		}
		for (String[] type : types) {
			String fileId = DataRequestKeyUtils.getFiledId(id, type[0], "{\"minId\":2}", modified);
			// Polls every 100 ms while the status is "0" or "1", for at most 600 rounds, about 60
			// seconds. After that the status must be "2".
			for (int i = 0; i < 600 && "01".contains(SynDownReportService.getInstance().getTaskByFileId(fileId).get(0).getStatus()); i++) {
				Thread.sleep(100);
			}
			TRpSynDownReport task = SynDownReportService.getInstance().getTaskByFileId(fileId).get(0);
			assertEquals(type[0], "2", task.getStatus());
			// Reading as ISO-8859-1 maps every byte to one character, so binary headers compare
			// exactly with the expected prefixes.
			String content = FileUtils.readFileToString(new File(SynDownReportService.getInstance().getFile(fileId).getReportUrl()), "ISO-8859-1");
			assertTrue(type[0] + ": " + content, content.trim().startsWith(type[1]));
		}
	}

	@Test
	public void aTimedTaskWritesThePublishedReportAndItsRecord() throws Exception {
		ROOTDAO dao = ROOTDAOUtils.getROOTDAO();
		TRpPublish publish = new TRpPublish();
		publish.setReportId(save());
		publish.setName(unique("pub"));
		// Publish and link rows both carry report type "1" and version "1.0", which serialExecute
		// uses to find the published report.
		publish.setReportType("1");
		publish.setVersion("1.0");
		publish.setStatus("2");
		publish.setEffectStatus("2");
		dao.save(publish);
		TRpTimeTaskReport link = new TRpTimeTaskReport();
		link.setTimeTaskId(unique("task"));
		link.setReportId(publish.getReportId());
		link.setReportType("1");
		link.setReportVersion("1.0");
		// minId=3 leaves only pad, which is why ink must be absent from the output.
		link.setReportParamters("minId=3");
		dao.save(link);

		// The records are queried right after this call, so the test relies on the job finishing
		// before it returns.
		new GenerateReportJob().serialExecute(link.getTimeTaskId(), "PDF");
		List<TRpTimeReportInfo> files = dao.queryByQL2List("from TRpTimeReportInfo i where i.timeTaskId = '" + link.getTimeTaskId() + "'");
		// Exactly one file record is expected for the one linked report and the one format.
		assertEquals(1, files.size());
		assertEquals(publish.getReportId(), files.get(0).getReportId());
		String text = text(PDDocument.load(new File(files.get(0).getReportUrl())));
		assertTrue(text, text.contains("Sales 销售") && text.contains("pad   16.5"));
		assertFalse(text, text.contains("ink"));
	}
}
