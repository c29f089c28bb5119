/*
 * Drives the background report-file pipeline end to end against the Spring context: a mock GET to
 * the download action queues a task whose fileId is derived from the report, export type,
 * parameters and the report's last-modified time. The tests then poll the service until a
 * background thread moves that task to the expected status. Teller-facing actions for listing,
 * fetching, regenerating and deleting are called with the current teller set through GlobalInfo,
 * so that ownership checks can be exercised. The scheduled expiry job and the reload of unfinished
 * tasks are run directly to check the later states of a task.
 */
package com.melvavio.topreport.reportmng.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.SpringTestSupport;
import com.melvavio.topreport.adhoc.utils.DataRequestKeyUtils;
import com.melvavio.topreport.common.FileThreadPoolUtil;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.TimeOutFileJob;
import com.melvavio.topreport.common.action.PushReportDownAction;
import com.melvavio.topreport.common.action.ReCreateReportFileAction;
import com.melvavio.topreport.common.action.SynDownFileAction;
import com.melvavio.topreport.common.action.SynDownFileHtmlAction;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.entity.TRpSynDownFileInf;
import com.melvavio.topreport.entity.TRpSynDownReport;
import com.melvavio.topreport.reportmng.build.action.CustomReportDownloadAction;
import com.melvavio.topreport.reportmng.download.service.SynDownReportService;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.Action;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.scheduling.config.IntervalTask;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.ScheduledMethodRunnable;

/**
 * Report files made in the background for the reports of ReportTest, followed and downloaded.
 */
public class SynDownReportTest extends SpringTestSupport {

	/**
	 * Request parameters sent with every download; the same string feeds the fileId computation in
	 * download, so the recomputed key matches what the action stored.
	 */
	private static final String PARAMS = "{\"region\":\"north\"}";

	private static SynDownReportService service() {
		return SynDownReportService.getInstance();
	}

	private static String downDir() {
		return ReportConfigUtils.getConfiguration().getString("report.down.url");
	}

	/**
	 * Each call defines a new report with a unique name, so the tests never share a fileId or a
	 * task.
	 */
	private static String newReport() throws Exception {
		ReportTest.prepare();
		return ReportTest.define(unique("f"), ReportTest.template.getId(), ReportTest.NONE).getString("id");
	}

	/**
	 * Parameters come as name/value pairs, so callers must pass an even count. The action gets no
	 * mapping or form, only the mock request and response.
	 */
	private static MockHttpServletResponse run(Action action, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/x.do");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		action.execute(null, null, request, response);
		return response;
	}

	/** Asks for the report as type through /reportmng/customReportDownload.do and returns the fileId. */
	private static String download(String reportId, String type) throws Exception {
		// The action answers synchronously with an HTML page; only the presence of a table is
		// checked here, while the file itself is made later in the background.
		String html = run(new CustomReportDownloadAction(), "id", reportId, "exportType", type, "params", ReportTest.encode(PARAMS)).getContentAsString();
		assertTrue(html.contains("<table"));
		TRpReport report = (TRpReport) ROOTDAOUtils.getROOTDAO().query(TRpReport.class, reportId);
		// Rebuilds the key the action used: report id, type, PARAMS and the last-modified time,
		// with a null time turned into an empty string by defaultString.
		return DataRequestKeyUtils.getFiledId(reportId, type, PARAMS, StringUtils.defaultString(report.getLastModifiedTime()));
	}

	private static TRpSynDownReport task(String fileId) throws Exception {
		List<TRpSynDownReport> tasks = service().getTaskByFileId(fileId);
		// Exactly one task per fileId is expected; a duplicate task for the same request fails
		// here.
		assertEquals(1, tasks.size());
		return tasks.get(0);
	}

	/** Waits up to a minute for the background thread to bring the task to status. */
	private static TRpSynDownReport await(String fileId, String status) throws Exception {
		// 600 polls with a 100 ms sleep between them give the one-minute limit, since each poll
		// re-reads the task from the service.
		for (int i = 0; i < 600; i++) {
			TRpSynDownReport task = task(fileId);
			if (status.equals(task.getStatus())) {
				return task;
			}
			Thread.sleep(100);
		}
		// fail throws, so the return below it is never reached and exists only to satisfy the
		// compiler.
		fail("the task of " + fileId + " did not reach status " + status);
		return null;
	}

	private static Runnable scheduledTimeOutFileJob() {
		for (ScheduledTaskRegistrar registrar : ApplicationContextUtils.getContext().getBeansOfType(ScheduledTaskRegistrar.class).values()) {
			for (IntervalTask task : registrar.getFixedRateTaskList()) {
				// Every fixed-rate task in every registrar is cast to ScheduledMethodRunnable,
				// then matched by its target bean rather than by its method name.
				if (((ScheduledMethodRunnable) task.getRunnable()).getTarget() instanceof TimeOutFileJob) {
					return task.getRunnable();
				}
			}
		}
		throw new AssertionError("TimeOutFileJob.work is not scheduled");
	}

	@Test
	public void aRequestedPdfIsWrittenInTheBackgroundAndMarkedDone() throws Exception {
		String fileId = download(newReport(), "PDF");
		// Status "2" is the state this test names done.
		await(fileId, "2");
		TRpSynDownFileInf file = service().getFile(fileId);
		assertEquals("1", file.getIsFinish());
		assertEquals(FileThreadPoolUtil.getServerName(), file.getServerName());
		assertEquals(downDir() + fileId + ".PDF", file.getReportUrl());
		// ISO-8859-1 maps each byte to one char, so the file's leading bytes can be compared with
		// the PDF magic header as text.
		assertTrue(new String(FileUtils.readFileToByteArray(new File(file.getReportUrl())), "ISO-8859-1").startsWith("%PDF"));
	}

	@Test
	public void theSameRequestAgainReusesTheFile() throws Exception {
		String id = newReport();
		String fileId = download(id, "XLS");
		await(fileId, "2");
		// Nothing about the report changed, so the second request yields the same fileId; the
		// status still reading "2" shows no new generation was started.
		assertEquals(fileId, download(id, "XLS"));
		assertEquals("2", task(fileId).getStatus());
	}

	@Test
	public void aFailedGenerationMarksTheTaskFailedAndDropsTheFileRecord() throws Exception {
		// An unsupported export type makes the background generation fail, which leaves status "3"
		// and no file record.
		String fileId = download(newReport(), "XYZ");
		await(fileId, "3");
		assertNull(service().getFile(fileId));
	}

	@Test
	public void theTellerFollowsHisTasksAndDownloadsTheFile() throws Exception {
		String tlrno = unique("t");
		// Tasks created from here on belong to this fresh teller, so the counts below include no
		// other test's tasks.
		GlobalInfo.setCurrentInstance(new GlobalInfo(tlrno, "0001", new Date()));
		String done = await(download(newReport(), "PDF"), "2").getTaskId();
		// A task stored directly with status "0" stands next to the finished one, so the summary
		// shows one waiting and one finished entry.
		TRpSynDownReport waiting = new TRpSynDownReport();
		waiting.setStatus("0");
		waiting.setUserId(tlrno);
		waiting.setCreateBy(tlrno);
		service().createTask(waiting);

		assertEquals("{\"num\":\"1\"}", run(new PushReportDownAction()).getContentAsString());
		String html = run(new SynDownFileHtmlAction()).getContentAsString();
		assertTrue(html.contains("[等待中] 条数为  1 条") && html.contains("[生成完成] 条数为  1 条"));

		MockHttpServletResponse file = run(new SynDownFileAction(), "taskID", done);
		assertTrue(new String(file.getContentAsByteArray(), "ISO-8859-1").startsWith("%PDF"));
		assertTrue(file.getHeader("Content-Disposition").endsWith(".PDF\""));
		// A successful fetch raises the task's download count to 1.
		assertEquals(1, service().getTaskById(done).getDownCount());
		// A task id with a trailing backslash yields an empty body.
		assertEquals(0, run(new SynDownFileAction(), "taskID", done + "\\").getContentAsByteArray().length);

		GlobalInfo.setCurrentInstance(new GlobalInfo(unique("other"), "0001", new Date()));
		// Another teller gets an empty body for the same task, and the unchanged count shows the
		// refused fetch was not counted.
		assertEquals(0, run(new SynDownFileAction(), "taskID", done).getContentAsByteArray().length);
		assertEquals(1, service().getTaskById(done).getDownCount());
	}

	@Test
	public void aJpegWhosePdfCannotBeWrittenFailsAsThePdfDoes() throws Exception {
		ReportTest.prepare();
		// Puts before each text field expression a font element naming a PDF font that does not
		// exist, so PDF export cannot succeed for this template.
		String jrxml = ReportTest.jrxml("Font", null).replace("<textFieldExpression>",
				"<textElement><font pdfFontName=\"NoSuchFont\"/></textElement><textFieldExpression>");
		String id = ReportTest.define(unique("font"), ReportTest.saved("Font", jrxml).getId(), ReportTest.NONE).getString("id");
		await(download(id, "PDF"), "3");
		// JPEG export is expected to fail as well, ending in status "3" like the PDF.
		await(download(id, "JPEG"), "3");
	}

	@Test
	public void aCsvIsWrittenInTheConfiguredCharset() throws Exception {
		ReportTest.prepare();
		String id = ReportTest.define(unique("csv"), ReportTest.template("销售", null).getId(), ReportTest.NONE).getString("id");
		// The charset setting is shared configuration, so the old value is saved here and put back
		// in finally for the other tests.
		Object charset = ReportConfigUtils.getConfiguration().getProperty("adhoc.print.csv.charset");
		ReportConfigUtils.getConfiguration().setProperty("adhoc.print.csv.charset", "GBK");
		try {
			String fileId = download(id, "CSV");
			await(fileId, "2");
			// Decoding the file as GBK must reproduce the template's Chinese text at its start.
			assertTrue(FileUtils.readFileToString(new File(service().getFile(fileId).getReportUrl()), "GBK").startsWith("销售"));
		} finally {
			ReportConfigUtils.getConfiguration().setProperty("adhoc.print.csv.charset", charset);
		}
	}

	@Test
	public void aRegenerateWritesTheFileAgainAndADeleteDropsTheTask() throws Exception {
		String fileId = download(newReport(), "JPEG");
		String taskId = await(fileId, "2").getTaskId();
		// JPEG output is stored as a zip under the download directory; deleting it first proves
		// the regenerated file is newly written.
		File zip = new File(downDir() + fileId + ".zip");
		assertTrue(zip.delete());

		assertEquals("{\"sucess\":\"true\"}", run(new ReCreateReportFileAction(), "taskID", taskId).getContentAsString());
		await(fileId, "2");
		// "PK" is the header of a zip archive.
		assertTrue(new String(FileUtils.readFileToByteArray(zip), "ISO-8859-1").startsWith("PK"));

		// another teller's task is neither made again nor deleted
		GlobalInfo.setCurrentInstance(new GlobalInfo(unique("other"), "0001", new Date()));
		// Both regenerate and delete answer false for a teller who does not own the task, and the
		// status staying "2" shows neither was carried out.
		assertEquals("{\"sucess\":\"false\"}", run(new ReCreateReportFileAction(), "taskID", taskId).getContentAsString());
		assertEquals("{\"sucess\":\"false\"}", run(new ReCreateReportFileAction(), "taskID", taskId, "isDelete", "true").getContentAsString());
		assertEquals("2", service().getTaskById(taskId).getStatus());
		// signIn comes before the delete that is expected to succeed.
		signIn();

		assertEquals("{\"sucess\":\"true\"}", run(new ReCreateReportFileAction(), "taskID", taskId, "isDelete", "true").getContentAsString());
		assertNull(service().getTaskById(taskId));
	}

	@Test
	public void aFinishedFileExpiresAtTheSecondRunOfTheScheduledJob() throws Exception {
		String fileId = download(newReport(), "CSV");
		await(fileId, "2");
		File file = new File(service().getFile(fileId).getReportUrl());
		Runnable job = scheduledTimeOutFileJob();
		// The first run leaves the finished file in place; only the second run removes it, drops
		// the file record and sets status "4".
		job.run();
		assertTrue(file.exists());
		job.run();
		assertFalse(file.exists());
		assertNull(service().getFile(fileId));
		assertEquals("4", task(fileId).getStatus());
	}

	@Test
	public void aReloadQueuesAgainTheUnfinishedFilesOfThisServer() throws Exception {
		// Calling the operation directly stores the task without handing it to a generation
		// thread, as a server that stopped before its thread ran it would leave it, with status
		// "1".
		OperationContext context = new OperationContext();
		context.setAttribute("REPORT_ID", newReport());
		context.setAttribute("EXPORT_TYPE", "PDF");
		context.setAttribute("PARAMS", PARAMS);
		context.setAttribute("SERVER_NAME", FileThreadPoolUtil.getServerName());
		context.setAttribute("REPORT_TYPE", "0");
		// stored as by a server that stopped before its thread ran it
		OPCaller.call("SynDownReportOperation", context);
		String fileId = ((TRpSynDownReport) context.getAttribute("TRpSynDownReportObj")).getFileId();
		assertEquals("1", task(fileId).getStatus());

		// The reload picks up this server's unfinished tasks by server name and queues them again,
		// so the file is then written and reaches "2".
		service().reloadTaskByServerName();
		await(fileId, "2");
		assertTrue(new File(service().getFile(fileId).getReportUrl()).exists());
	}
}
