/*
 * Tests the scheduled report tasks from the outside, through the same updater and getter JSON
 * calls and Struts actions the pages use, then checks the rows, files and responses they leave.
 * The helpers build a task (`newTask`), link it to a published report (`link`), set that link's
 * parameters (`setParams`), start it (`startFlag`) and poll for written files (`awaitFiles`).
 * `publishedReport` seeds its own MySQL table with one north and one south row, so the report
 * output shows which parameter value was used. Every job started through `startFlag` is remembered
 * in `started` and stopped after each test, so firing schedulers do not outlive the test.
 */
package com.melvavio.topreport.reportmng.scheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.topreport.SpringTestSupport;
import com.melvavio.topreport.common.action.ValidationCronAction;
import com.melvavio.topreport.entity.TRpDatasource;
import com.melvavio.topreport.entity.TRpPublish;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.entity.TRpTemplate;
import com.melvavio.topreport.entity.TRpTimeReportInfo;
import com.melvavio.topreport.entity.TRpTimeTaskJob;
import com.melvavio.topreport.entity.TRpTimeTaskReport;
import com.melvavio.topreport.reportmng.download.action.TrpDownloadAction;
import com.melvavio.topreport.reportmng.scheduler.action.ReportParamsAction;
import com.melvavio.topreport.reportmng.scheduler.action.TaskIsRunningAction;
import com.melvavio.topreport.reportmng.scheduler.mng.TimeTaskScheduler;
import com.melvavio.topreport.reportmng.scheduler.service.TimedTaskService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Hibernate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class TimeTaskTest extends SpringTestSupport {

	/**
	 * JasperReports design whose query keeps only the rows of the `region` parameter; with
	 * region=north it lists the single name "apple", which the CSV test checks.
	 */
	private static final String JRXML = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"sales\""
			+ " pageWidth=\"595\" pageHeight=\"842\" columnWidth=\"555\" leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">"
			+ "<parameter name=\"region\" class=\"java.lang.String\"/>"
			+ "<queryString><![CDATA[select NAME from T_TT_SALES where REGION = $P{region}]]></queryString>"
			+ "<field name=\"NAME\" class=\"java.lang.String\"/><detail><band height=\"20\"><textField>"
			+ "<reportElement x=\"0\" y=\"0\" width=\"200\" height=\"20\"/><textFieldExpression><![CDATA[$F{NAME}]]></textFieldExpression>"
			+ "</textField></band></detail></jasperReport>";

	private static final String ALL_DAY = "00:00:00";

	/**
	 * Last job number handed out in this JVM; static and guarded by the synchronized `jobNo()` so
	 * numbers stay unique across tests.
	 */
	private static int lastJobNo;

	/**
	 * Job numbers started in the current test; `stopStartedJobs` stops each of them after the
	 * test.
	 */
	private final List<Integer> started = new ArrayList<Integer>();

	private ROOTDAO dao;

	@Before
	public void dao() {
		dao = ROOTDAOUtils.getROOTDAO();
	}

	/**
	 * Runs after each test, passed or failed, so tasks that fire every second do not keep writing
	 * files into later tests.
	 */
	@After
	public void stopStartedJobs() throws Exception {
		for (Integer jobNo : started) {
			TimeTaskScheduler.getInstance().stopJob(jobNo);
		}
	}

	private static synchronized int jobNo() {
		// Tenths of a second since the epoch, kept below one billion so the value fits in an int;
		// taking the maximum with last+1 keeps numbers rising even when two calls fall in the same
		// tenth, e.g. last 500 and clock 500 give 501.
		lastJobNo = Math.max(lastJobNo + 1, (int) (System.currentTimeMillis() / 100 % 1000000000));
		return lastJobNo;
	}

	/**
	 * Sends one task row to the add/modify updater; `opr` is "add" or "mod", and `id` is empty for
	 * a new task but must be the stored id when modifying.
	 */
	private static JSONObject addTask(String opr, String id, int jobNo, String cron, String start, String end, String executeType,
			String downloadType) throws Exception {
		JSONObject row = new JSONObject();
		row.put("id", id);
		row.put("jobNo", String.valueOf(jobNo));
		row.put("jobName", "task" + jobNo);
		row.put("callType", "0");
		row.put("cronExpression", cron);
		row.put("startTime", start);
		row.put("endTime", end);
		row.put("executeType", executeType);
		row.put("downloadType", downloadType);
		// `row` is serialised by its toString into the records array of the JSON the updater
		// expects.
		return update("TimeTaskAddUpdater", "{\"TimeTaskManage\":{\"params\":{\"opr\":\"" + opr + "\"},\"records\":[" + row + "]}}");
	}

	private static TRpTimeTaskJob task(int jobNo) throws Exception {
		// Returns the first task with that job number, or null when none is stored, which the
		// deletion checks rely on.
		List<TRpTimeTaskJob> list = TimedTaskService.getInstance().getTimeTaskJobByJobNo(jobNo);
		return list.isEmpty() ? null : list.get(0);
	}

	private static TRpTimeTaskJob newTask(String cron, String start, String end, String executeType, String downloadType) throws Exception {
		int jobNo = jobNo();
		// Fails the test right away if the add was refused, so callers always get a stored task
		// back.
		assertTrue(addTask("add", "", jobNo, cron, start, end, executeType, downloadType).getBoolean("success"));
		return task(jobNo);
	}

	private JSONObject startFlag(int jobNo, String flag) throws Exception {
		// Only a start ("1") is recorded for cleanup; a stop ("0") needs none.
		if ("1".equals(flag)) {
			started.add(jobNo);
		}
		return update("TimeTaskJobUpdater", "{\"TimeTaskScheduler\":{\"records\":[{\"recordState\":\"2\",\"jobNo\":\"" + jobNo
				+ "\",\"startFlag\":\"" + flag + "\"}]}}");
	}

	private static String run(Action action, String... params) throws Exception {
		return response(action, params).getContentAsString();
	}

	/**
	 * `params` alternates name and value, so an odd count throws on the missing value; the action
	 * gets an empty mapping and no form.
	 */
	private static MockHttpServletResponse response(Action action, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		action.execute(new ActionMapping(), null, request, response);
		return response;
	}

	/**
	 * A published, approved custom report on a table of its own database that lists north "apple"
	 * and south "pear" rows.
	 */
	private TRpPublish publishedReport() throws Exception {
		// The data database is named after the test database: the segment between the last slash
		// and the '?' of `jdbc.url`, e.g. "rp" gives "rp_data"; a URL without '?' after that slash
		// makes substring throw.
		String url = System.getProperty("jdbc.url");
		String data = url.substring(url.lastIndexOf('/') + 1, url.indexOf('?')) + "_data";
		Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + data + "?createDatabaseIfNotExist=true", "root", "");
		try {
			Statement st = conn.createStatement();
			st.execute("create table if not exists T_TT_SALES (NAME varchar(20), REGION varchar(20))");
			// Emptying the table before inserting keeps exactly two rows even though every call
			// reuses the same table.
			st.execute("delete from T_TT_SALES");
			st.execute("insert into T_TT_SALES values ('apple', 'north'), ('pear', 'south')");
		} finally {
			conn.close();
		}
		TRpDatasource ds = new TRpDatasource();
		ds.setName(unique("ds"));
		// Datasource pointing at the database just filled, so the report reads the two seeded
		// rows.
		ds.setConfigType("1");
		ds.setDriverTypeName("MYSQL");
		ds.setIp("127.0.0.1");
		ds.setPort(3306);
		ds.setSid(data);
		ds.setUsername("root");
		ds.setPassword("");
		dao.save(ds);
		TRpTemplate template = new TRpTemplate();
		template.setName(unique("tpl"));
		// The template content is the JRXML above stored as a blob, tying report, template and
		// datasource together by their generated ids.
		template.setType("2");
		template.setContent(Hibernate.createBlob(JRXML.getBytes(StandardCharsets.UTF_8)));
		dao.save(template);
		TRpReport report = new TRpReport();
		report.setName(unique("report"));
		report.setTemplateId(template.getId());
		report.setDatasourceId(ds.getId());
		report.setStatus("1");
		report.setVersion("1.0");
		dao.save(report);
		TRpPublish publish = new TRpPublish();
		publish.setReportId(report.getId());
		publish.setName(report.getName());
		publish.setReportType("0");
		publish.setVersion("1.0");
		// Publish status and effect status both "2" make this the published, approved form the
		// task link expects.
		publish.setStatus("2");
		publish.setEffectStatus("2");
		dao.save(publish);
		return publish;
	}

	private static JSONObject link(TRpTimeTaskJob task, TRpPublish publish) throws Exception {
		JSONObject row = new JSONObject();
		// Row shaped like a selected line of the publish pick list; linking the same publish twice
		// still leaves one link, as the linking test checks.
		row.put("select", "true");
		row.put("id", publish.getId());
		row.put("reportId", publish.getReportId());
		row.put("reportType", publish.getReportType());
		row.put("name", publish.getName());
		row.put("version", publish.getVersion());
		return update("TimeTaskReportAddUpdate", "{\"TimeTaskPublishManage\":{\"params\":{\"timeTaskId\":\"" + task.getId()
				+ "\"},\"records\":[" + row + "]}}");
	}

	private List<TRpTimeTaskReport> links(TRpTimeTaskJob task) throws Exception {
		return dao.queryByQL2List("from TRpTimeTaskReport r where r.timeTaskId = '" + task.getId() + "'");
	}

	private void setParams(TRpTimeTaskReport link, String params) throws Exception {
		// Parameters are URL-encoded, then Base64-encoded, before going to `ReportParamsAction`;
		// the linking test reads them back decoded in `getReportParamters`.
		String encoded = Base64.encodeBase64String(URLEncoder.encode(params, "UTF-8").getBytes(StandardCharsets.UTF_8));
		run(new ReportParamsAction(), "timeTaskReportId", link.getId(), "paramsString", encoded);
	}

	private List<TRpTimeReportInfo> files(TRpTimeTaskJob task) throws Exception {
		return dao.queryByQL2List("from TRpTimeReportInfo i where i.timeTaskId = '" + task.getId() + "'");
	}

	/**
	 * Waits up to 30 s until the task has written n files.
	 */
	private List<TRpTimeReportInfo> awaitFiles(TRpTimeTaskJob task, int n) throws Exception {
		// Polls every 100 ms, at most 300 times (about 30 s), stopping as soon as n files exist;
		// it returns whatever is there, so callers assert the count themselves.
		for (int i = 0; i < 300 && files(task).size() < n; i++) {
			Thread.sleep(100);
		}
		return files(task);
	}

	/** A task firing every second all day, linked to the report with region=north. */
	private TRpTimeTaskJob runningTask(TRpPublish publish, String executeType, String downloadType) throws Exception {
		// Cron "* * * * * ?" fires every second, and the 00:00:00–23:59:59 window covers the whole
		// day, so the task runs right after it is started.
		TRpTimeTaskJob task = newTask("* * * * * ?", ALL_DAY, "23:59:59", executeType, downloadType);
		link(task, publish);
		setParams(links(task).get(0), "region=north");
		assertTrue(startFlag(task.getJobNo(), "1").getBoolean("success"));
		return task;
	}

	private static String text(TRpTimeReportInfo info) throws Exception {
		// ISO-8859-1 maps each byte to one char, so binary headers can be compared as text.
		return new String(Files.readAllBytes(new File(info.getReportUrl()).toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void tasksAreAddedListedModifiedAndDeleted() throws Exception {
		int jobNo = jobNo();
		// A 08:00:00 start is stored as "080000", and the creator comes from the current user.
		assertTrue(addTask("add", "", jobNo, "0 0 3 * * ?", "08:00:00", "18:00:00", "0", "0").getBoolean("success"));
		TRpTimeTaskJob task = task(jobNo);
		assertEquals("com.melvavio.topreport.sysmng.service.GenerateReportJob", task.getProcessFunction());
		assertEquals("080000", task.getStartTime());
		assertEquals("admin", task.getCreateBy());
		// Adding a second task with the same job number is refused with an error flag in params,
		// not with an exception.
		assertEquals("任务已存在", addTask("add", "", jobNo, "0 0 4 * * ?", ALL_DAY, "23:59:59", "0", "0").getJSONObject("params")
				.getString("errorFlag"));

		JSONArray rows = query("TimeTaskJobGetter").getJSONArray("content");
		boolean listed = false;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.getJSONObject(i).getInt("jobNo") == jobNo) {
				listed = true;
				assertFalse(rows.getJSONObject(i).getBoolean("isRunning"));
			}
		}
		assertTrue(listed);

		// A modify keeps the create time and replaces the cron expression.
		assertTrue(addTask("mod", task.getId(), jobNo, "0 0 5 * * ?", ALL_DAY, "23:59:59", "1", "1").getBoolean("success"));
		TRpTimeTaskJob modified = task(jobNo);
		assertEquals("0 0 5 * * ?", modified.getCronExpression());
		assertEquals(task.getCreateTime(), modified.getCreateTime());

		assertEquals("true", run(new ValidationCronAction(), "cronExpression", "0/10 * * * * ?"));
		assertEquals("false", run(new ValidationCronAction(), "cronExpression", "0/10 * *"));

		// A delete record without its jobNo fails; only with jobNo does the task disappear.
		assertFalse(update("TimeTaskDelUpdater", "{\"TimeTaskManage\":{\"params\":{\"opr\":\"del\"},\"records\":[{\"id\":\"" + task.getId()
				+ "\"}]}}").getBoolean("success"));
		update("TimeTaskDelUpdater", "{\"TimeTaskManage\":{\"params\":{\"opr\":\"del\"},\"records\":[{\"id\":\"" + task.getId()
				+ "\",\"jobNo\":\"" + jobNo + "\"}]}}");
		assertNull(task(jobNo));
	}

	@Test
	public void publishedReportsAreLinkedOnceWithTheirParameters() throws Exception {
		TRpTimeTaskJob task = newTask("0 0 3 * * ?", ALL_DAY, "23:59:59", "0", "0");
		TRpPublish publish = publishedReport();
		assertTrue(link(task, publish).getBoolean("success"));
		// Linking the same publish again must not add a second link.
		link(task, publish);
		List<TRpTimeTaskReport> links = links(task);
		assertEquals(1, links.size());
		assertEquals(publish.getReportId(), links.get(0).getReportId());

		setParams(links.get(0), "region=north,day=2024-01-01 10:00");
		assertEquals("region=north,day=2024-01-01 10:00", links(task).get(0).getReportParamters());
	}

	@Test
	public void startedTaskRunsUntilStopped() throws Exception {
		TRpTimeTaskJob task = newTask("0 0 3 * * ?", ALL_DAY, "23:59:59", "0", "0");
		String jobNo = String.valueOf(task.getJobNo());
		assertEquals("false", run(new TaskIsRunningAction(), "jobNo", jobNo));

		assertTrue(startFlag(task.getJobNo(), "1").getBoolean("success"));
		assertEquals("true", run(new TaskIsRunningAction(), "jobNo", jobNo));

		assertTrue(startFlag(task.getJobNo(), "0").getBoolean("success"));
		assertEquals("false", run(new TaskIsRunningAction(), "jobNo", jobNo));
		// Stopping clears the lock owner to an empty string.
		assertEquals("", task(task.getJobNo()).getLockOwn());
	}

	@Test
	public void firingTaskWritesThePdfOfItsReport() throws Exception {
		TRpTimeTaskJob task = runningTask(publishedReport(), "0", "0");
		List<TRpTimeReportInfo> files = awaitFiles(task, 1);
		assertEquals(1, files.size());
		File file = new File(files.get(0).getReportUrl());
		assertTrue(file.getName(), file.getName().startsWith("_north_") && file.getName().endsWith(".PDF"));
		assertTrue(text(files.get(0)).startsWith("%PDF"));
	}

	@Test
	public void aParameterWithAnEmptyValueStillWritesTheReport() throws Exception {
		TRpTimeTaskJob task = newTask("* * * * * ?", ALL_DAY, "23:59:59", "0", "0");
		link(task, publishedReport());
		setParams(links(task).get(0), "region=");
		assertTrue(startFlag(task.getJobNo(), "1").getBoolean("success"));
		assertEquals(1, awaitFiles(task, 1).size());
	}

	@Test
	public void aTaskFiresOnItsLastFireTimeToo() throws Exception {
		TRpPublish publish = publishedReport();
		Calendar once = Calendar.getInstance();
		once.add(Calendar.SECOND, 5);
		// Cron made from a moment five seconds ahead, with seconds, minutes, hours, day, month,
		// any weekday and year fields, so it has only one fire time; the file shows the task fires
		// on that final time.
		TRpTimeTaskJob task = newTask(new SimpleDateFormat("s m H d M ? yyyy").format(once.getTime()), ALL_DAY, "23:59:59", "0", "0");
		link(task, publish);
		assertTrue(startFlag(task.getJobNo(), "1").getBoolean("success"));
		assertEquals(1, awaitFiles(task, 1).size());
	}

	@Test
	public void downloadSendsOneFileOrZipsSeveral() throws Exception {
		List<String> ids = new ArrayList<String>();
		List<byte[]> contents = new ArrayList<byte[]>();
		String taskId = unique("task");
		for (int i = 0; i < 2; i++) {
			contents.add(("%PDF " + i).getBytes(StandardCharsets.UTF_8));
			// Two temp files with different content registered under one task id, so the download
			// can be checked byte for byte.
			ids.add(reportFile(taskId, contents.get(i)).getId());
		}

		MockHttpServletResponse one = response(new TrpDownloadAction(), "idString", ids.get(0));
		assertArrayEquals(contents.get(0), one.getContentAsByteArray());
		// A single id is sent as the raw file and logs one download row for it.
		assertEquals(1, dao.queryByQL2List("from TRpDownInfo d where d.timeReportId = '" + ids.get(0) + "'").size());

		// Ids joined with '@' ask for several files, which come back as a zip with one entry each.
		MockHttpServletResponse zip = response(new TrpDownloadAction(), "idString", ids.get(0) + "@" + ids.get(1));
		assertEquals(2, zipEntries(zip.getContentAsByteArray()).size());
	}

	private TRpTimeReportInfo reportFile(String taskId, byte[] content) throws Exception {
		File file = File.createTempFile("timed", ".PDF");
		Files.write(file.toPath(), content);
		TRpTimeReportInfo info = new TRpTimeReportInfo();
		info.setTimeTaskId(taskId);
		info.setReportName(file.getName());
		info.setReportUrl(file.getPath());
		dao.save(info);
		return info;
	}

	/**
	 * Reads entry names only; a TreeSet makes the comparison independent of zip order.
	 */
	private static Set<String> zipEntries(byte[] zip) throws Exception {
		Set<String> names = new TreeSet<String>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
			names.add(e.getName());
		}
		return names;
	}

	@Test
	public void usersZippingAtOnceEachGetTheirOwnReports() throws Exception {
		final List<String> idStrings = new ArrayList<String>();
		final List<Set<String>> names = new ArrayList<Set<String>>();
		Random random = new Random();
		for (int user = 0; user < 2; user++) {
			// Each user gets two 300,000-byte random files under distinct names, so a zip mixed up
			// between users shows up as a wrong name set.
			byte[] content = new byte[300000];
			random.nextBytes(content);
			TRpTimeReportInfo a = reportFile(unique("task"), content), b = reportFile(unique("task"), content);
			idStrings.add(a.getId() + "@" + b.getId());
			names.add(new TreeSet<String>(Arrays.asList(a.getReportName(), b.getReportName())));
		}
		final List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
		List<Thread> users = new ArrayList<Thread>();
		for (int user = 0; user < 2; user++) {
			final int u = user;
			users.add(new Thread(() -> {
				// Each thread sets its own current GlobalInfo before calling the action.
				GlobalInfo.setCurrentInstance(new GlobalInfo("admin", "0001", new Date()));
				for (int i = 0; i < 10; i++) {
					try {
						// Ten downloads per user, running at the same time as the other user, to
						// mix up any shared zip state.
						Set<String> got = zipEntries(response(new TrpDownloadAction(), "idString", idStrings.get(u)).getContentAsByteArray());
						if (!got.equals(names.get(u))) {
							wrong.add(got.toString());
						}
					} catch (Exception e) {
						wrong.add(e.toString());
					}
				}
			}));
		}
		for (Thread t : users) {
			t.start();
		}
		for (Thread t : users) {
			t.join();
		}
		// Comparing the collected failures as text puts every wrong name set or exception into the
		// failure message.
		assertEquals("[]", wrong.toString());
	}

	@Test
	public void tasksFireOnlyInTheirDailyWindowAndOncePerDay() throws Exception {
		TRpPublish publish = publishedReport();
		// Chooses a window that excludes the current time: 20–21 h before noon, 01–02 h after, so
		// `closed` never fires during the test.
		boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
		TRpTimeTaskJob closed = newTask("* * * * * ?", morning ? "20:00:00" : "01:00:00", morning ? "21:00:00" : "02:00:00", "0", "0");
		link(closed, publish);
		assertTrue(startFlag(closed.getJobNo(), "1").getBoolean("success"));
		TRpTimeTaskJob open = runningTask(publish, "0", "0");

		assertEquals(1, awaitFiles(open, 1).size());
		// The open task keeps firing every second; still one file after 2.5 s shows it ran only
		// once that day.
		Thread.sleep(2500);
		assertEquals(1, files(open).size());
		assertEquals(0, files(closed).size());
	}

	@Test
	public void runningTaskIsNotDeleted() throws Exception {
		TRpTimeTaskJob task = newTask("0 0 3 * * ?", ALL_DAY, "23:59:59", "0", "0");
		link(task, publishedReport());
		startFlag(task.getJobNo(), "1");
		String delete = "{\"TimeTaskManage\":{\"params\":{\"opr\":\"del\"},\"records\":[{\"id\":\"" + task.getId() + "\",\"jobNo\":\""
				+ task.getJobNo() + "\"}]}}";

		// Deleting a started task is refused with an error flag, and its report links stay.
		assertEquals("任务组正在运行,不能删除", update("TimeTaskDelUpdater", delete).getJSONObject("params").getString("errorFlag"));
		assertEquals(1, links(task).size());

		startFlag(task.getJobNo(), "0");
		update("TimeTaskDelUpdater", delete);
		assertNull(task(task.getJobNo()));
		// Once stopped, deletion also removes the task's report links.
		assertEquals(0, links(task).size());
	}

	@Test
	public void serialAndParallelTasksWriteEveryLinkedReportOnce() throws Exception {
		TRpPublish first = publishedReport(), second = publishedReport();
		List<TRpTimeTaskJob> tasks = new ArrayList<TRpTimeTaskJob>();
		// Execute type "0" and "1" (serial and parallel) each get a task linked to both reports.
		for (String executeType : new String[] { "0", "1" }) {
			TRpTimeTaskJob task = newTask("* * * * * ?", ALL_DAY, "23:59:59", executeType, "0");
			link(task, first);
			link(task, second);
			TRpTimeTaskReport unknownType = new TRpTimeTaskReport();
			unknownType.setTimeTaskId(task.getId());
			unknownType.setReportId(second.getReportId());
			unknownType.setReportVersion(second.getVersion());
			// A link with report type "9", saved straight through the DAO, must produce no file.
			unknownType.setReportType("9");
			dao.save(unknownType);
			startFlag(task.getJobNo(), "1");
			tasks.add(task);
		}
		for (TRpTimeTaskJob task : tasks) {
			awaitFiles(task, 2);
			// Extra wait after the first two files so a repeat fire or a file for the type-9 link
			// would be counted.
			Thread.sleep(1500);
			List<TRpTimeReportInfo> files = files(task);
			// Exactly two files per task, from different reports; the execute type names the
			// failing task.
			assertEquals(task.getExecuteType(), 2, files.size());
			assertTrue(!files.get(0).getReportId().equals(files.get(1).getReportId()));
		}
	}

	@Test
	public void downloadTypesGivePdfXlsAndCsv() throws Exception {
		TRpPublish publish = publishedReport();
		// Download type "0", "1" and "2" select PDF, XLS and CSV output for the same report.
		TRpTimeTaskJob pdf = runningTask(publish, "0", "0"), xls = runningTask(publish, "0", "1"), csv = runningTask(publish, "0", "2");

		assertTrue(text(awaitFiles(pdf, 1).get(0)).startsWith("%PDF"));
		TRpTimeReportInfo xlsFile = awaitFiles(xls, 1).get(0);
		assertTrue(xlsFile.getReportUrl().endsWith(".XLS"));
		assertTrue(text(xlsFile).startsWith("\u00d0\u00cf\u0011\u00e0"));
		TRpTimeReportInfo csvFile = awaitFiles(csv, 1).get(0);
		assertTrue(csvFile.getReportUrl().endsWith(".CSV"));
		// The CSV holds only "apple", showing the region=north parameter reached the query.
		assertEquals("apple", text(csvFile).trim());
	}
}
