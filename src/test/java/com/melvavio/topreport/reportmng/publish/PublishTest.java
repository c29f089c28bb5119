/*
 * Covers the publish lifecycle for reports defined through ReportTest. Publishing copies a report
 * or adhoc entry as a new version awaiting review, and a review then approves it or returns it.
 * Publishes can be renewed or cancelled, and they are granted to user groups as tree ids id_0 for
 * catalogs and id_1 for reports. What a teller is shown depends on review status, effect status,
 * date range and the grants of the teller's groups. prepare seeds a t_sales table and a region
 * parameter once, so the view tests can check which rows a request's parameter selects and what
 * the default selects. A final test restricts a dated publish further with stored day windows.
 */
package com.melvavio.topreport.reportmng.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.entity.data.mng.RoleInfo;
import com.melvavio.ebank.entity.data.mng.TlrRoleRel;
import com.melvavio.topreport.SpringTestSupport;
import com.melvavio.topreport.adhoc.test.ConnectionFactory;
import com.melvavio.topreport.entity.TRpAdhoc;
import com.melvavio.topreport.entity.TRpDatasetParam;
import com.melvavio.topreport.entity.TRpPublish;
import com.melvavio.topreport.entity.TRpPublishCheck;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.reportmng.build.ReportTest;
import com.melvavio.topreport.reportmng.publish.action.PublishViewAction;
import com.melvavio.topreport.reportmng.publish.action.TimeTaskReportAction;
import com.melvavio.topreport.sysmng.dwr.TopDwrFunctions;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Hibernate;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Publishing the reports of ReportTest (catalog ROOT, template parameter region). PublishViewAction
 * reads t_sales through topreport.datasource.properties.
 */
public class PublishTest extends SpringTestSupport {

	private static final String ROOT = "00000000000000000000000000000000";

	private static final Random RANDOM = new Random();

	/**
	 * Static, so the table seeding and the parameter save happen once per class load, while
	 * ReportTest.prepare still runs on every call.
	 */
	private static boolean ready;

	private static HibernateTemplate db() {
		return ROOTDAOUtils.getROOTDAO().getHibernateTemplate();
	}

	private static void prepare() throws Exception {
		ReportTest.prepare();
		if (ready) {
			return;
		}
		Connection c = ConnectionFactory.getConnection();
		try {
			Statement st = c.createStatement();
			// create-if-not-exists and insert ignore let repeated runs against the same database
			// leave the rows as they are: north with 10, 20 and 30, south with 40.
			st.execute("create table if not exists t_sales (id int primary key, region varchar(20), amount int)");
			st.execute("insert ignore into t_sales values (1,'north',10),(2,'north',20),(3,'north',30),(4,'south',40)");
		} finally {
			c.close();
		}
		// A type "2" parameter named region on the template, defaulting to south, which is why a
		// view without region shows only row4-40.
		TRpDatasetParam region = new TRpDatasetParam();
		region.setType("2");
		region.setRefId(ReportTest.template.getId());
		region.setName("region");
		region.setDefaultValue("south");
		db().save(region);
		ready = true;
	}

	private static String day(int offset) {
		// The long literal keeps the multiplication in long; day(-1) is yesterday and day(1)
		// tomorrow, formatted yyyyMMdd.
		return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	/**
	 * Sends one record with recordState "2" under reportMng to ReportPublishUpdate; begin and end
	 * may be null for an undated publish.
	 */
	private static JSONObject publish(String id, String reportType, String effectStatus, String begin, String end) throws Exception {
		JSONObject r = new JSONObject();
		r.put("recordState", "2");
		r.put("id", id);
		r.put("reportType", reportType);
		r.put("effectStatus", effectStatus);
		r.put("beginDate", begin);
		r.put("endDate", end);
		return update("ReportPublishUpdate", "{\"reportMng\":{\"records\":[" + r + "]}}");
	}

	/** Defines a report of ReportTest, publishes it and returns the publish. */
	private static TRpPublish publish(String effectStatus, String begin, String end) throws Exception {
		String name = unique("p");
		// The report name is unique, so the first publish found by that name is the one just made.
		assertTrue(publish(ReportTest.define(name, ReportTest.template.getId(), ReportTest.NONE).getString("id"), "0", effectStatus, begin, end)
				.getBoolean("success"));
		return (TRpPublish) db().find("from TRpPublish where name = ?", name).get(0);
	}

	/**
	 * Joins the publish ids with separator, each followed by suffix; with "," and "_1" two
	 * publishes give "id1_1,id2_1".
	 */
	private static String ids(String separator, String suffix, TRpPublish... publishes) {
		StringBuilder s = new StringBuilder();
		for (TRpPublish p : publishes) {
			s.append(s.length() > 0 ? separator : "").append(p.getId()).append(suffix);
		}
		return s.toString();
	}

	private static void check(String result, TRpPublish... publishes) throws Exception {
		// The ids go "@"-joined in idString with one approve record applied to all; in these tests
		// "01" leads to status "2" and "02" to status "3".
		assertTrue(update("PublishCheckUpdate", "{\"publishApprove\":{\"params\":{\"idString\":\"" + ids("@", "", publishes)
				+ "\"},\"records\":[{\"approveResult\":\"" + result + "\",\"approveRemark\":\"r\"}]}}").getBoolean("success"));
	}

	private static JSONObject publishMng(String params, String records) throws Exception {
		return update("PublishUpdate", "{\"publishMng\":{\"params\":{" + params + "},\"records\":[" + records + "]}}");
	}

	private static TRpPublish stored(TRpPublish p) {
		return (TRpPublish) db().get(TRpPublish.class, p.getId());
	}

	/** A user group holding the catalogs and reports (tree ids id_0 / id_1), granted as TopDwrFunctions does. */
	private static String group(String grants) throws Exception {
		RoleInfo role = new RoleInfo();
		// The id falls between 1,000,000 and 1,000,999,999, within int range, because TlrRoleRel
		// takes it back as an Integer.
		role.setId(1000000 + RANDOM.nextInt(1000000000));
		role.setRoleName(unique("g"));
		db().save(role);
		// grants is the comma list of tree ids, id_0 for catalogs and id_1 for publishes.
		new TopDwrFunctions().updateRoleFunc(String.valueOf(role.getId()), "", grants);
		return String.valueOf(role.getId());
	}

	private static Set<String> values(JSONObject answer, String key) {
		Set<String> set = new HashSet<String>();
		JSONArray content = answer.getJSONArray("content");
		for (int i = 0; i < content.size(); i++) {
			set.add(content.getJSONObject(i).getString(key));
		}
		return set;
	}

	private static JSONObject row(JSONObject answer, String key, String value) {
		JSONArray content = answer.getJSONArray("content");
		for (int i = 0; i < content.size(); i++) {
			if (value.equals(content.getJSONObject(i).getString(key))) {
				return content.getJSONObject(i);
			}
		}
		return null;
	}

	private static String view(String id, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/reportmng/publishView.do");
		request.addParameter("id", id);
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		new PublishViewAction().execute(null, null, request, response);
		return response.getContentAsString();
	}

	@Test
	public void publishingCopiesTheReportAsANewVersionAwaitingReview() throws Exception {
		prepare();
		String name = unique("p");
		String id = ReportTest.define(name, ReportTest.template.getId(), ReportTest.NONE).getString("id");
		publish(id, "0", "2", null, null);
		// Publishing the same report a second time adds a second publish, read below as the second
		// row ordered by version.
		assertTrue(publish(id, "0", "2", null, null).getBoolean("success"));

		List<?> publishes = db().find("from TRpPublish where name = ? order by version", name);
		TRpPublish second = (TRpPublish) publishes.get(1);
		// The new publish awaits review as status "1", version "2.0", report type "0", in the ROOT
		// catalog.
		assertEquals(Arrays.asList("1", "2.0", "0", ROOT), Arrays.asList(second.getStatus(), second.getVersion(), second.getReportType(), second.getCatalogId()));
		TRpReport copy = (TRpReport) db().get(TRpReport.class, second.getReportId());
		// The copy points back to the original through oldId, while the original keeps status "0"
		// and takes the new version number.
		assertEquals(Arrays.asList("1", id, ReportTest.template.getId()), Arrays.asList(copy.getStatus(), copy.getOldId(), copy.getTemplateId()));
		TRpReport original = (TRpReport) db().get(TRpReport.class, id);
		assertEquals(Arrays.asList("0", "2.0"), Arrays.asList(original.getStatus(), original.getVersion()));

		// A page size of 100000 keeps every matching row on one page, so the membership check
		// cannot miss a row on a later page.
		assertTrue(values(query("PublishGetter", "catalogId", ROOT, "everyPage", "100000"), "id").contains(second.getId()));
		assertTrue(query("PublishGetter", "catalogId", ROOT + "\\").getJSONArray("content").isEmpty());
		assertTrue(values(query("PublishReportSelectGetter", "reportType", "0", "everyPage", "100000"), "reportId").contains(copy.getId()));
		assertTrue(query("PublishReportSelectGetter", "reportType", "0\\").getJSONArray("content").isEmpty());
	}

	@Test
	public void anAdhocReportIsPublishedAsACopyToo() throws Exception {
		TRpAdhoc adhoc = new TRpAdhoc();
		adhoc.setName(unique("a"));
		adhoc.setCatalogId("00000000000000000000000000000001");
		adhoc.setPublishState("0");
		adhoc.setContent(Hibernate.createClob("<adhoc/>"));
		String id = (String) db().save(adhoc);
		assertTrue(publish(id, "1", "2", null, null).getBoolean("success"));

		TRpPublish publish = (TRpPublish) db().find("from TRpPublish where name = ?", adhoc.getName()).get(0);
		// An adhoc publish has report type "1" and its first version "1.0"; the copy is marked
		// published and points back by oldId.
		assertEquals(Arrays.asList("1", "1", "1.0"), Arrays.asList(publish.getStatus(), publish.getReportType(), publish.getVersion()));
		TRpAdhoc copy = (TRpAdhoc) db().get(TRpAdhoc.class, publish.getReportId());
		assertEquals(Arrays.asList("1", id), Arrays.asList(copy.getPublishState(), copy.getOldId()));
		assertEquals("1.0", ((TRpAdhoc) db().get(TRpAdhoc.class, id)).getVersion());
	}

	@Test
	public void approveAndReturnSetTheirStatuses() throws Exception {
		prepare();
		TRpPublish a = publish("2", null, null), b = publish("2", null, null), c = publish("2", null, null);
		check("01", a, b);
		check("02", c);
		assertEquals(Arrays.asList("2", "2", "3"), Arrays.asList(stored(a).getStatus(), stored(b).getStatus(), stored(c).getStatus()));
		assertEquals("admin", stored(c).getConfirmBy());
		TRpPublishCheck returned = (TRpPublishCheck) db().find("from TRpPublishCheck where publishId = ?", c.getId()).get(0);
		assertEquals(Arrays.asList("02", c.getReportId(), "r"), Arrays.asList(returned.getCheckStatus(), returned.getReportId(), returned.getDesc()));
	}

	@Test
	public void publishesAreRenewedAndCancelled() throws Exception {
		prepare();
		// a starts dated with effect status "1"; renewal sets the new dates and leaves effect
		// status "1". Cancelling sets "0" on both publishes.
		TRpPublish a = publish("1", "20200101", "20200201"), b = publish("2", null, null);
		assertTrue(publishMng("\"opr\":\"renewed\"", "{\"id\":\"" + a.getId() + "\",\"beginDate\":\"20300101\",\"endDate\":\"20301231\"}").getBoolean("success"));
		assertEquals(Arrays.asList("20300101", "20301231", "1"), Arrays.asList(stored(a).getBeginDate(), stored(a).getEndDate(), stored(a).getEffectStatus()));

		assertTrue(publishMng("\"opr\":\"cancelReport\",\"idString\":\"" + ids("@", "", a, b) + "\"", "").getBoolean("success"));
		assertEquals(Arrays.asList("0", "0"), Arrays.asList(stored(a).getEffectStatus(), stored(b).getEffectStatus()));
	}

	@Test
	public void aTellerSeesOnlyApprovedEffectivePublishesHisGroupsWereGranted() throws Exception {
		prepare();
		// Each publish fails one visibility condition apart from open and dated: past has ended,
		// waiting is never approved, cancelled is cancelled after approval, and other is granted
		// only to a group the teller is not in.
		TRpPublish open = publish("2", null, null), dated = publish("1", day(-1), day(1)), past = publish("1", day(-10), day(-1));
		TRpPublish waiting = publish("2", null, null), cancelled = publish("2", null, null), other = publish("2", null, null);
		check("01", open, dated, past, cancelled, other);
		publishMng("\"opr\":\"cancelReport\",\"idString\":\"" + cancelled.getId() + "\"", "");
		String teller = unique("t");
		TlrRoleRel member = new TlrRoleRel();
		member.setTlrno(teller);
		// The teller's one group holds the ROOT catalog and every publish except other.
		member.setRoleId(Integer.valueOf(group(ROOT + "_0," + ids(",", "_1", open, dated, past, waiting, cancelled))));
		db().save(member);
		group(ids(",", "_1", other));

		GlobalInfo.setCurrentInstance(new GlobalInfo(teller, "0001", new Date()));
		// The tree must hold exactly ROOT, open and dated.
		assertEquals(new HashSet<String>(Arrays.asList(ROOT, open.getId(), dated.getId())), values(query("PublicReportTreeGetter"), "id"));
		Set<String> shown = values(query("PublishDisplayGetter", "catalogId", ROOT), "id");
		assertTrue(shown.contains(dated.getId()));
		assertFalse(shown.contains(waiting.getId()) || shown.contains(cancelled.getId()) || shown.contains(other.getId()));
		assertTrue(query("PublishDisplayGetter", "catalogId", ROOT + "\\").getJSONArray("content").isEmpty());

		GlobalInfo.setCurrentInstance(new GlobalInfo(unique("none"), "0001", new Date()));
		// A teller in no group gets an empty tree and an empty list.
		assertTrue(query("PublicReportTreeGetter").getJSONArray("content").isEmpty());
		assertTrue(query("PublishDisplayGetter", "catalogId", ROOT).getJSONArray("content").isEmpty());
	}

	@Test
	public void aReportGrantedToTwoOfTheTellersGroupsIsShownOnce() throws Exception {
		prepare();
		TRpPublish open = publish("2", null, null);
		check("01", open);
		String teller = unique("t");
		// Two groups, both granting ROOT and the same publish, are attached to one teller.
		for (int i = 0; i < 2; i++) {
			TlrRoleRel member = new TlrRoleRel();
			member.setTlrno(teller);
			member.setRoleId(Integer.valueOf(group(ROOT + "_0," + open.getId() + "_1")));
			db().save(member);
		}

		GlobalInfo.setCurrentInstance(new GlobalInfo(teller, "0001", new Date()));
		// Only one child under ROOT shows that the overlapping grants do not repeat the publish.
		assertEquals(1, row(query("PublicReportTreeGetter"), "id", ROOT).getJSONArray("children").size());
	}

	@Test
	public void grantsAreFlaggedInTheGrantTreeAndTheGroupList() throws Exception {
		prepare();
		TRpPublish granted = publish("2", null, null), not = publish("2", null, null);
		check("01", granted, not);
		String group = group(ROOT + "_0," + granted.getId() + "_1");

		JSONObject tree = query("ReportCatalogTreeGetter", "id", group);
		assertTrue(row(tree, "id", ROOT + "_0").getBoolean("checked"));
		assertTrue(row(tree, "id", granted.getId() + "_1").getBoolean("checked"));
		assertFalse(row(tree, "id", not.getId() + "_1").getBoolean("checked"));
		// A report node's pid is the _0 id of its catalog.
		assertEquals(ROOT + "_0", row(tree, "id", granted.getId() + "_1").getString("pid"));
		// The group id with a trailing backslash leaves the node unchecked.
		assertFalse(row(query("ReportCatalogTreeGetter", "id", group + "\\"), "id", ROOT + "_0").getBoolean("checked"));

		// The flag marks whether the group holds the grant for the given refId and refType, "0"
		// for a catalog and "1" for a publish.
		assertTrue(row(query("ReportCatalogGroupGetter", "refId", ROOT, "refType", "0", "everyPage", "100000"), "id", group).getBoolean("flag"));
		assertTrue(row(query("ReportCatalogGroupGetter", "refId", granted.getId(), "refType", "1", "everyPage", "100000"), "id", group).getBoolean("flag"));
		assertFalse(row(query("ReportCatalogGroupGetter", "refId", not.getId(), "refType", "1", "everyPage", "100000"), "id", group).getBoolean("flag"));
		assertFalse(row(query("ReportCatalogGroupGetter", "refId", ROOT + "\\", "refType", "0", "everyPage", "100000"), "id", group).getBoolean("flag"));
	}

	@Test
	public void aJobNoUsedByAPublishIsReported() throws Exception {
		prepare();
		TRpPublish p = publish("2", null, null);
		String jobNo = String.valueOf(RANDOM.nextInt(Integer.MAX_VALUE));
		// The jobNo is written straight to the stored publish; the action answers "false" for a
		// number in use and "true" for one that is not.
		db().bulkUpdate("update TRpPublish set jobNo = ? where id = ?", new Object[] { jobNo, p.getId() });
		Map<String, String> answers = new HashMap<String, String>();
		for (String no : new String[] { jobNo, jobNo + "\\" }) {
			MockHttpServletRequest request = new MockHttpServletRequest("GET", "/reportmng/timeTaskReport.do");
			request.addParameter("jobNo", no);
			MockHttpServletResponse response = new MockHttpServletResponse();
			new TimeTaskReportAction().execute(null, null, request, response);
			answers.put(no, response.getContentAsString());
		}
		assertEquals("false", answers.get(jobNo));
		assertEquals("true", answers.get(jobNo + "\\"));
	}

	@Test
	public void theViewShowsTheRowsOfTheRequestsParameter() throws Exception {
		prepare();
		TRpPublish p = publish("2", null, null);
		check("01", p);
		String html = view(p.getId(), "region", "north");
		assertTrue(html.contains("row1-10") && html.contains("row3-30"));
		assertFalse(html.contains("row4-40"));
		// Without a region parameter the template's default south applies, so only row 4 shows.
		assertTrue(view(p.getId()).contains("row4-40"));
		String dir = (String) db().find("select p.paramValueTx from PfSysParam p where p.id.magicId = 'REPORT_BASEDIR'").get(0);
		// After the views, no file whose name starts with the template's name and an underscore
		// may be left in the configured REPORT_BASEDIR.
		for (String f : new File(dir).list()) {
			assertFalse(f, f.startsWith(ReportTest.template.getName() + "_"));
		}
	}

	@Test
	public void aPageBeyondTheLastIsEmpty() throws Exception {
		prepare();
		for (String id : new String[] { "PublishGetter", "PublishDisplayGetter", "ReportCatalogGroupGetter" }) {
			// The paging parameter points far past the last page; each getter ignores the
			// parameters it does not use.
			assertTrue(id, query(id, "catalogId", ROOT, "refId", ROOT, "refType", "0", "nextPage", "100000").getJSONArray("content").isEmpty());
		}
	}

	@Test
	public void aDatedPublishIsViewedInsideADayWindowStoredForIt() throws Exception {
		prepare();
		TRpPublish past = publish("1", day(-10), day(-1)), current = publish("1", day(-1), day(1));
		check("01", past, current);
		// Even a publish whose dates cover today renders nothing until a day window is stored for
		// it.
		assertEquals("", view(current.getId(), "region", "north"));
		for (TRpPublish p : new TRpPublish[] { past, current }) {
			assertTrue(window("1", "", p.getId(), "0101", "1232").getBoolean("success"));
		}
		// A stored window does not make a publish viewable once its own date range has ended.
		assertEquals("", view(past.getId(), "region", "north"));
		assertTrue(view(current.getId(), "region", "north").contains("row1-10"));

		JSONArray windows = query("PublishConfigOperation", "publishId", current.getId()).getJSONArray("content");
		assertEquals(1, windows.size());
		// Updating the stored window to run from 0101 to 0101 makes the current publish render
		// nothing again.
		assertTrue(window("2", windows.getJSONObject(0).getString("id"), current.getId(), "0101", "0101").getBoolean("success"));
		assertEquals("", view(current.getId(), "region", "north"));
	}

	private static JSONObject window(String state, String id, String publishId, String beginDay, String endDay) throws Exception {
		// recordState "1" inserts and "2" updates; id is sent only when not empty, since an insert
		// has none yet.
		return update("PublishConfigOperation", "{\"w\":{\"records\":[{\"recordState\":\"" + state + "\"," + (id.isEmpty() ? "" : "\"id\":\"" + id + "\",")
				+ "\"publishId\":\"" + publishId + "\",\"beginDay\":\"" + beginDay + "\",\"endDay\":\"" + endDay + "\"}]}}");
	}
}
