/*
 * Tests dataset management from start to finish against a test database that holds a t_sale table
 * of three rows. The tests cover catalogs and datasets of type 1 (plain SQL), 2 (a procedure
 * call), 3 (dynamic SQL markup) and 4 (a handler class name), with the fields and params that are
 * derived from each query. Changes go through the update servlet commands or the operation line
 * via the support helpers. Results are read back twice: once through the query getters and once
 * directly through DatasetManageService. Rows are fetched with GenerateFieldFactory. In the sync
 * tests, one MockHttpSession carries the merged rows from the sync update to the later "cmd=sync"
 * queries, so the update must run first.
 */
package com.melvavio.topreport.datamng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvavio.ebank.framework.web.commQuery.CommQueryServlet;
import com.melvavio.ebank.framework.web.commQuery.CommUpdateServlet;
import com.melvavio.topreport.common.GenerateFieldFactory;
import com.melvavio.topreport.common.ReportParamUtils;
import com.melvavio.topreport.common.impl.ProcedureFieldGenerator;
import com.melvavio.topreport.common.impl.ibatis.DynamicSqlAdapter;
import com.melvavio.topreport.datamng.dataset.service.DatasetManageService;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetCatalog;
import com.melvavio.topreport.entity.TRpDatasetField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.springframework.mock.web.MockHttpSession;

public class DatasetTest extends DataTestSupport {

	/**
	 * Holds one user param, $P{minId}, and one system param, $S{USER_ID}. The tests expect this
	 * query to yield the fields id, name and amount and the single param minId. Rows only come
	 * back when USER_ID resolves to 'admin' in the test session, as data(id, "minId", 2) returning
	 * two rows shows.
	 */
	public static final String SQL = "select id, name, amount from t_sale where id >= $P{minId} and '$S{USER_ID}' = 'admin'";

	/**
	 * Builds a DatasetInfo row with recordState "1" and a name from unique("ds"), bound to the
	 * test datasource. Pass an empty id when adding and the stored id when modifying.
	 */
	static JSONObject info(String type, String query, String id) throws Exception {
		return row("recordState", "1", "id", id, "name", unique("ds"), "type", type, "queryStr", query, "datasourceId", datasource());
	}

	/**
	 * Packs the info row (placed under catalog ROOT), the field rows and the param rows into one
	 * request object under the names the servlet reads, then sends it as command cqId. The casts
	 * rely on every element of fields and params being a JSONObject.
	 */
	static JSONObject datasetUpdate(String cqId, JSONObject info, JSONArray fields, JSONArray params) throws Exception {
		JSONObject data = dataset("DatasetInfo", row("catalogId", ROOT), info);
		data.putAll(dataset("DatasetFieldQueryEntry", row(), (JSONObject[]) fields.toArray(new JSONObject[0])));
		data.putAll(dataset("DatasetParamQueryEntry", row(), (JSONObject[]) params.toArray(new JSONObject[0])));
		return update(cqId, data.toString());
	}

	/**
	 * @return the id of a dataset added through DatasetAddUpdate without fields or params
	 */
	public static String add(String type, String query) throws Exception {
		// A false success fails the calling test, with the whole answer as the message; the new id
		// is read from params.dsId.
		JSONObject answer = datasetUpdate("DatasetAddUpdate", info(type, query, ""), new JSONArray(), new JSONArray());
		assertTrue(answer.toString(), answer.getBoolean("success"));
		return answer.getJSONObject("params").getString("dsId");
	}

	/**
	 * Keeps row order. Tests compare the result as a set where the order is not fixed by the
	 * query, and as a list where it is.
	 */
	static List<String> names(JSONArray rows) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.size(); i++) {
			names.add(rows.getJSONObject(i).getString("name"));
		}
		return names;
	}

	/**
	 * Pairs alternating key and value arguments; for example, values("minId", 2, "maxId", 2) gives
	 * {minId=2, maxId=2}. An odd count runs past the array on the last key, and a non-String key
	 * fails the cast.
	 */
	static Map<String, Object> values(Object... params) {
		Map<String, Object> values = new HashMap<String, Object>();
		for (int i = 0; i < params.length; i += 2) {
			values.put((String) params[i], params[i + 1]);
		}
		return values;
	}

	/**
	 * Loads the stored definition and runs it with the given params and the current system
	 * parameters. The tests cast each returned row to a Map keyed by field name.
	 */
	static List<?> data(String datasetId, Object... params) throws Exception {
		return GenerateFieldFactory.getResult(DatasetManageService.getInstance().load(datasetId), values(params),
				ReportParamUtils.getCurrentSystemParameter(), 100);
	}

	/**
	 * Takes the same inputs as data but returns the row count that GenerateFieldFactory.count
	 * works out for the query.
	 */
	static int count(String datasetId, Object... params) throws Exception {
		return GenerateFieldFactory.count(DatasetManageService.getInstance().load(datasetId), values(params),
				ReportParamUtils.getCurrentSystemParameter(), 100);
	}

	/**
	 * Searches the stored fields in order and returns the first whose name matches exactly. Null
	 * means no such field, which the tests use to prove a deletion.
	 */
	static TRpDatasetField field(String datasetId, String name) throws Exception {
		for (TRpDatasetField field : DatasetManageService.getInstance().getFields(datasetId)) {
			if (field.getName().equals(name)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Returns the new catalog id on success and the error message on failure, so one call can be
	 * compared with either. For a command that returns no id, optString yields "".
	 */
	static String catalog(String action, String catalogId, String parentId, String name) throws Exception {
		JSONObject answer = update("DatasetCatalogUpdate",
				dataset("DatasetCatalogTree", row("action", action, "catalogId", catalogId, "pCatalogId", parentId, "name", name)).toString());
		return answer.getBoolean("success") ? answer.getJSONObject("params").optString("id") : answer.getString("message");
	}

	static TRpDatasetCatalog storedCatalog(String parentId, String name) throws Exception {
		// Looks up by parent and name; only the first match is returned, and an empty list becomes
		// null.
		List<TRpDatasetCatalog> list = DatasetManageService.getInstance().getTRpDatasetCatalogList(parentId, name);
		return list.isEmpty() ? null : list.get(0);
	}

	@Test
	public void catalogsAreAddedRenamedAndDeletedWhenEmpty() throws Exception {
		// The parent name ends in a backslash, so the lookup by name below also checks that such a
		// name is stored and found as given.
		String parent = unique("cat") + "\\", child = unique("child");
		String parentId = catalog("add", ROOT, null, parent);
		assertEquals(storedCatalog(ROOT, parent).getId(), parentId);
		String childId = catalog("add", parentId, null, child);
		// Adding the same child name under the same parent a second time is refused.
		assertEquals("RPW0214", catalog("add", parentId, null, child));
		// A parent that still holds a child cannot be deleted.
		assertEquals("RPW0209", catalog("del", parentId, null, null));

		// The rename passes the parent as pCatalogId; afterwards the old name no longer resolves
		// under that parent and the new one does.
		catalog("mod", childId, parentId, child + "x");
		assertNull(storedCatalog(parentId, child));
		assertNotNull(storedCatalog(parentId, child + "x"));

		// The child is deleted first because the parent delete is refused while the child exists.
		catalog("del", childId, null, null);
		catalog("del", parentId, null, null);
		assertNull(storedCatalog(ROOT, parent));
	}

	@Test
	public void sqlDatasetAddedWithoutFieldsGetsThemFromItsQuery() throws Exception {
		String id = add("1", SQL);
		JSONArray fields = query("DatasetFieldQueryGetter", "datasetId", id).getJSONArray("content");
		// Fields come back from the query's select list, so their order is not asserted. The
		// amount column is expected to get data type "01".
		assertEquals(new HashSet<String>(Arrays.asList("amount", "id", "name")), new HashSet<String>(names(fields)));
		assertEquals("01", field(id, "amount").getDataType());
		JSONObject param = query("DatasetParamQueryGetter", "datasetId", id).getJSONArray("content").getJSONObject(0);
		assertEquals("minId", param.getString("name"));
		// The param's refIdName is the owning dataset's name.
		assertEquals(DatasetManageService.getInstance().load(id).getName(), param.getString("refIdName"));
		// Ids are matched exactly: appending a backslash finds neither fields nor params.
		assertTrue(query("DatasetFieldQueryGetter", "datasetId", id + "\\").getJSONArray("content").isEmpty());
		assertTrue(query("DatasetParamQueryGetter", "datasetId", id + "\\").getJSONArray("content").isEmpty());
		JSONObject slash = info("1", SQL, "");
		slash.put("name", slash.getString("name") + "\\");
		// A dataset name ending in a backslash is accepted once; the identical second add is
		// refused with that name in the message.
		assertTrue(datasetUpdate("DatasetAddUpdate", slash, new JSONArray(), new JSONArray()).getBoolean("success"));
		assertEquals("RPW0201: " + slash.getString("name"), datasetUpdate("DatasetAddUpdate", slash, new JSONArray(), new JSONArray()).getString("message"));

		// minId 2 leaves two of the three rows, while minId 1 returns all three with "pen" first.
		assertEquals(2, data(id, "minId", 2).size());
		assertEquals("pen", ((Map<?, ?>) data(id, "minId", 1).get(0)).get("name"));
		// The double-brace anonymous map is equivalent to values("minId", 1) and checks count
		// against the full three rows.
		assertEquals(3, GenerateFieldFactory.count(DatasetManageService.getInstance().load(id), new HashMap<String, Object>() {
			{
				put("minId", 1);
			}
		}, ReportParamUtils.getCurrentSystemParameter(), 100));
	}

	@Test
	public void countsGroupsDistinctRowsAndQueriesOverSeveralLines() throws Exception {
		// For grouped or distinct queries, the count is the number of result rows, not of table
		// rows: three names, one group where paid is true, and two distinct paid values.
		assertEquals(3, count(add("1", "select name from t_sale group by name")));
		assertEquals(1, count(add("1", "select paid from t_sale where paid group by paid")));
		assertEquals(2, count(add("1", "select distinct paid from t_sale")));
		// A newline inside the query must not break counting; the result is all three rows.
		assertEquals(3, count(add("1", "select id\nfrom t_sale")));
		try {
			// "x" for the limit param must surface as an SQL syntax error. assertFalse(true)
			// throws AssertionError, which is not a RuntimeException, so it escapes the catch and
			// fails the test if no error was raised.
			count(add("1", "select id from t_sale where id >= $P{minId} limit $P{n}"), "minId", "1", "n", "x");
			assertFalse(true);
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("SQL syntax"));
		}
	}

	@Test
	public void integerFieldsKeepValuesBeyondTheIntRange() throws Exception {
		// 1 + 3000000000 exceeds Integer.MAX_VALUE (2147483647). The big column must come back as
		// the Long 3000000001, while id stays the Integer 1.
		Map<?, ?> row = (Map<?, ?>) data(add("1", "select id, id + 3000000000 as big from t_sale where id = 1")).get(0);
		assertEquals(1, row.get("id"));
		assertEquals(3000000001L, row.get("big"));
	}

	@Test
	public void aFailingQueryFailsAndGivesItsConnectionBack() throws Exception {
		// Builds one dataset each of type 1, 2 and 3, all fed the same broken minId value.
		List<String> ids = Arrays.asList(add("1", "select id from t_sale where id >= $P{minId} limit $P{minId}"), add("2", "{call p_sale($P{minId})}"),
				add("3", "select id from t_sale where id >= $P{minId} <dynamic prepend=\"and\"><isNotEmpty property=\"x\"> id = #x# </isNotEmpty></dynamic>"));
		// Snapshot of active connections in the test datasource's Proxool pool, taken before the
		// failing runs.
		int active = ProxoolFacade.getSnapshot(datasource()).getActiveConnectionCount();
		for (String id : ids) {
			try {
				data(id, "minId", "1 or");
				// Like the try above, the AssertionError escapes the RuntimeException catch, so a
				// query that did not fail is reported with its id.
				assertFalse(id, true);
			} catch (RuntimeException e) {
				assertTrue(e.toString(), e.getMessage().contains("SQL"));
			}
		}
		// An unchanged active count shows that each failed run handed its connection back to the
		// pool.
		assertEquals(active, ProxoolFacade.getSnapshot(datasource()).getActiveConnectionCount());
	}

	@Test
	public void procedureDatasetTakesTheRowsItsCallSelects() throws Exception {
		String id = add("2", "{call p_sale($P{minId})}");
		// The field list comes from the columns the procedure selects, in that order.
		assertEquals(Arrays.asList("id", "name"), names(query("DatasetFieldQueryGetter", "datasetId", id).getJSONArray("content")));
		assertEquals(2, data(id, "minId", 2).size());
	}

	@Test
	public void syncMergesTheSubmittedRowsIntoTheOnesOfTheQuery() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// "gone" is not in the query, while "name" carries an edited desc. Sync must drop "gone",
		// keep the edit on "name" and add the query's other columns.
		JSONArray fields = JSONArray.fromObject(new Object[] { row("name", "name", "desc", "edited"), row("name", "gone") });
		JSONArray params = JSONArray.fromObject(new Object[] { row("name", "minId", "desc", "least id") });
		JSONObject data = dataset("DatasetInfo", row(), info("1", SQL, ""));
		data.putAll(dataset("DatasetFieldQueryEntry", row(), (JSONObject[]) fields.toArray(new JSONObject[0])));
		data.putAll(dataset("DatasetParamQueryEntry", row(), (JSONObject[]) params.toArray(new JSONObject[0])));
		// The update stores the merged rows in the session; the two following queries read them
		// with "cmd=sync" from the same session.
		assertTrue(call(new CommUpdateServlet(), session, "DatasetFieldAndParamSyncUpdate", "updateData", data.toString()).getBoolean("success"));

		JSONArray synced = call(new CommQueryServlet(), session, "DatasetFieldQueryGetter", "cmd", "sync").getJSONArray("content");
		// The result follows the query's column order; "gone" is gone, and the "name" row at index
		// 1 kept "edited".
		assertEquals(Arrays.asList("id", "name", "amount"), names(synced));
		assertEquals("edited", synced.getJSONObject(1).getString("desc"));
		JSONArray syncedParams = call(new CommQueryServlet(), session, "DatasetParamQueryGetter", "cmd", "sync").getJSONArray("content");
		assertEquals("least id", syncedParams.getJSONObject(0).getString("desc"));
	}

	@Test
	public void syncedRowsSavedBackAsTheyCameAddTheNewFieldAndParam() throws Exception {
		// Starts from fields id and name. The new query below adds qty and a second param, maxId.
		String id = add("1", "select id, name from t_sale where id >= $P{minId}");
		String nameId = field(id, "name").getId();
		MockHttpSession session = new MockHttpSession();
		JSONObject info = info("1", "select id, name, qty from t_sale where id >= $P{minId} and id <= $P{maxId}", id);
		JSONObject data = dataset("DatasetInfo", row(), info);
		// The currently stored field and param rows are submitted unchanged, so sync only has to
		// append what the new query adds.
		data.putAll(dataset("DatasetFieldQueryEntry", row(), (JSONObject[]) query("DatasetFieldQueryGetter", "datasetId", id).getJSONArray("content")
				.toArray(new JSONObject[0])));
		data.putAll(dataset("DatasetParamQueryEntry", row(), (JSONObject[]) query("DatasetParamQueryGetter", "datasetId", id).getJSONArray("content")
				.toArray(new JSONObject[0])));
		assertTrue(call(new CommUpdateServlet(), session, "DatasetFieldAndParamSyncUpdate", "updateData", data.toString()).getBoolean("success"));
		JSONArray fields = call(new CommQueryServlet(), session, "DatasetFieldQueryGetter", "cmd", "sync").getJSONArray("content");
		JSONArray params = call(new CommQueryServlet(), session, "DatasetParamQueryGetter", "cmd", "sync").getJSONArray("content");
		// The third synced row is qty; its empty id marks it as not yet stored.
		assertEquals("", fields.getJSONObject(2).getString("id"));

		// Saving the synced rows back adds qty and maxId and keeps the existing "name" field under
		// its old id.
		JSONObject answer = datasetUpdate("DatasetModUpdate", info, fields, params);
		assertTrue(answer.toString(), answer.getBoolean("success"));
		assertEquals(new HashSet<String>(Arrays.asList("id", "name", "qty")), new HashSet<String>(names(query("DatasetFieldQueryGetter", "datasetId", id)
				.getJSONArray("content"))));
		assertEquals(nameId, field(id, "name").getId());
		assertEquals(2, DatasetManageService.getInstance().getParams(id).size());
		// minId 2 and maxId 2 select the single row with id 2, whose qty must read 2 through the
		// new field.
		assertEquals(2, ((Map<?, ?>) data(id, "minId", 2, "maxId", 2).get(0)).get("qty"));
	}

	@Test
	public void modifyKeepsMatchingRowsAddsNewOnesAndDropsMissingOnes() throws Exception {
		String id = add("1", SQL);
		TRpDatasetField idField = field(id, "id");
		String query = "select id, qty from t_sale where id >= $P{minId} and id <= $P{maxId}";
		JSONObject info = info("1", query, id);
		// The "id" row matches the stored field by name and updates its desc, "qty" is new, and
		// the stored "name" and "amount" are not listed.
		JSONArray fields = JSONArray.fromObject(new Object[] { row("name", "id", "desc", "key", "dataType", "02", "datasetId", id),
				row("name", "qty", "dataType", "02") });
		JSONArray params = JSONArray.fromObject(new Object[] { row("name", "minId", "type", "1", "refId", id), row("name", "maxId", "type", "1", "refId", id) });
		assertTrue(datasetUpdate("DatasetModUpdate", info, fields, params).getBoolean("success"));

		// Two fields remain: "id" keeps its stored id with the new desc, "qty" is added, and the
		// unlisted ones are removed.
		assertEquals(2, DatasetManageService.getInstance().getFields(id).size());
		assertEquals(idField.getId(), field(id, "id").getId());
		assertEquals("key", field(id, "id").getDesc());
		assertEquals(2, DatasetManageService.getInstance().getParams(id).size());
		Map<?, ?> first = (Map<?, ?>) data(id, "minId", 2, "maxId", 2).get(0);
		assertEquals(2, first.get("qty"));

		// A second modify with one field and no params drops everything else; a row then holds a
		// single value.
		fields = JSONArray.fromObject(new Object[] { row("name", "id", "dataType", "02", "datasetId", id) });
		assertTrue(datasetUpdate("DatasetModUpdate", info("1", "select id from t_sale", id), fields, new JSONArray()).getBoolean("success"));
		assertEquals(1, DatasetManageService.getInstance().getFields(id).size());
		assertEquals(0, DatasetManageService.getInstance().getParams(id).size());
		assertEquals(1, ((Map<?, ?>) data(id).get(0)).size());
	}

	@Test
	public void validateUseCheckAndDeleteRunThroughTheOperationLine() throws Exception {
		String id = add("1", SQL);
		// CMD_VALID checks the submitted info. CMD_USECHECK reports "false" in OUT_PARAM both for
		// this unused dataset and for an id that does not exist.
		assertTrue(send("DatasetManageOperation", row("CMD", "CMD_VALID"), info("1", SQL, id)).getBoolean("success"));
		assertEquals("false", send("DatasetManageOperation", row("CMD", "CMD_USECHECK", "IN_PARAM4", id)).getJSONObject("params").getString("OUT_PARAM"));
		assertEquals("false", send("DatasetManageOperation", row("CMD", "CMD_USECHECK", "IN_PARAM4", id + "\\")).getJSONObject("params").getString("OUT_PARAM"));
		// CMD_DELETE removes the dataset together with its fields and params.
		assertTrue(send("DatasetManageOperation", row("CMD", "CMD_DELETE", "IN_PARAM4", id)).getBoolean("success"));
		assertNull(DatasetManageService.getInstance().load(id));
		assertTrue(DatasetManageService.getInstance().getFields(id).isEmpty());
		assertTrue(DatasetManageService.getInstance().getParams(id).isEmpty());
	}

	@Test
	public void badSqlAndBadParameterNamesAreRefused() throws Exception {
		// A select of an unknown column is refused with a message starting RPW0202.
		assertTrue(send("DatasetManageOperation", row("CMD", "CMD_VALID"), info("1", "select nope from t_sale", "")).getString("message")
				.startsWith("RPW0202"));
		JSONObject wrong = info("1", "select id from t_sale where id = $P{1st}", "");
		// A param name starting with a digit is refused, naming the param.
		assertEquals("RPW0207: 1st", datasetUpdate("DatasetAddUpdate", wrong, new JSONArray(), new JSONArray()).getString("message"));
		// The system param TODAY is refused, naming it.
		assertEquals("RPW0208: TODAY", datasetUpdate("DatasetAddUpdate", info("1", "select '$S{TODAY}'", ""), new JSONArray(), new JSONArray())
				.getString("message"));
		// A handler class name that cannot be loaded is refused, naming it.
		assertEquals("RPW0206: no.Such", datasetUpdate("DatasetAddUpdate", info("4", "no.Such", ""), new JSONArray(), new JSONArray())
				.getString("message"));
		// The refused add stored nothing under the attempted name.
		assertTrue(DatasetManageService.getInstance().list("from TRpDataset po where po.name = '" + wrong.getString("name") + "'").isEmpty());
	}

	@Test
	public void ibatisDatasetRendersItsDynamicPartWithTheGivenParams() throws Exception {
		// The markup uses &gt; for >. When minId is set, the isNotEmpty branch adds the condition;
		// when minId is empty, the branch is skipped.
		String id = add("3", "select id, name from t_sale <dynamic prepend=\"where\"><isNotEmpty prepend=\"and\" property=\"minId\">"
				+ " id &gt;= #minId# </isNotEmpty></dynamic> order by id");
		assertEquals(2, DatasetManageService.getInstance().getFields(id).size());
		assertEquals(2, data(id, "minId", 2).size());
		// An empty minId skips the whole dynamic part, so all three rows return.
		assertEquals(3, data(id, "minId", "").size());
	}

	@Test
	public void ibatisDatasetBindsEveryUseOfAParamAndTheSystemParams() throws Exception {
		// Both uses of #minId# must be bound. With 2, ids satisfying 2 <= id < 4 give two rows.
		String twice = add("3", "select id from t_sale <dynamic prepend=\"where\"><isNotEmpty property=\"minId\">"
				+ " id &gt;= #minId# and id &lt; #minId# + 2 </isNotEmpty></dynamic>");
		assertEquals(2, data(twice, "minId", 2).size());
		// A $S system param inside the dynamic part is resolved as well; as 'admin' it keeps the
		// condition true.
		String system = add("3", "select id from t_sale <dynamic prepend=\"where\"><isNotEmpty property=\"minId\">"
				+ " id &gt;= #minId# and $S{USER_ID} = 'admin' </isNotEmpty></dynamic>");
		assertEquals(2, data(system, "minId", 2).size());
	}

	@Test
	public void dynamicSqlBindsOnlyTheBranchesWhoseParamsAreSet() {
		// Two optional branches: one uses #a#, the other uses $P{b}.
		String sql = "<dynamic prepend=\"where\"><isNotEmpty prepend=\"and\" property=\"a\"> a = #a# </isNotEmpty>"
				+ "<isNotEmpty prepend=\"and\" property=\"b\"> b = $P{b} </isNotEmpty></dynamic>";
		Map<String, Object> params = new HashMap<String, Object>();
		// An empty a skips its branch, and b = 5 keeps the other.
		params.put("a", "");
		params.put("b", 5);
		DynamicSqlAdapter adapter = DynamicSqlAdapter.getAdapter(sql, params, ReportParamUtils.getCurrentSystemParameter());
		// Whitespace is collapsed before the compare. The kept branch's "and" does not appear
		// after "where", and $P{b} became a placeholder.
		assertEquals("where b = ?", adapter.getSql().trim().replaceAll("\\s+", " "));
		// Only the value of the branch that was kept is bound.
		assertEquals(Arrays.asList((Object) 5), Arrays.asList(adapter.getRealParams()));
	}

	@Test
	public void classDatasetTakesItsFieldsFromItsHandler() throws Exception {
		// Type 4 takes its field list from the named handler class; this handler is expected to
		// give ten fields.
		String id = add("4", "com.melvavio.topreport.common.impl.TestJavaBeanDatasetHandle");
		assertEquals(10, DatasetManageService.getInstance().getFields(id).size());
	}

	@Test
	public void handlerIsChosenByDatasetType() {
		TRpDataset dataset = new TRpDataset();
		dataset.setType("2");
		// Type "2" maps to ProcedureFieldGenerator.
		assertTrue(GenerateFieldFactory.getHandler(dataset) instanceof ProcedureFieldGenerator);
		dataset.setType("5");
		try {
			// A type with no handler throws with the type in the message; the AssertionError from
			// assertFalse escapes the catch.
			GenerateFieldFactory.getHandler(dataset);
			assertFalse(true);
		} catch (RuntimeException e) {
			assertEquals("unsupport dataset type: 5", e.getMessage());
		}
	}

	@Test
	public void paramsAreEditedAndRegeneratedBySync() throws Exception {
		String id = add("1", SQL);
		String paramId = DatasetManageService.getInstance().getParams(id).get(0).getId();
		// The edit tries to rename the param, sets a desc and default, and sets editorId to ROOT.
		JSONObject edit = row("id", paramId, "name", "renamed", "desc", "least id", "editorId", ROOT, "defaultValue", "1");
		assertTrue(update("DatasetParamModUpdate", dataset("DatasetParamInfo", row(), edit).toString()).getBoolean("success"));
		JSONObject param = query("DatasetParamQueryGetter", "id", paramId).getJSONArray("content").getJSONObject(0);
		// The name stays minId because the edit does not change it. The desc and the editor (shown
		// as "default") are taken.
		assertEquals("minId", param.getString("name"));
		assertEquals("least id", param.getString("desc"));
		assertEquals("default", param.getString("editorIdName"));

		// Adds a type "2" param whose name ends in a backslash to the dataset, directly through
		// the operation line.
		assertTrue(send("DatasetParamManageOperation", row(), row("recordState", "1", "name", unique("p") + "\\", "type", "2", "refId", id)).getBoolean("success"));
		// CMD_SYNC regenerates the params from the query. The first param afterwards has desc
		// "minId" rather than the edited "least id".
		assertTrue(send("DatasetParamManageOperation", row("CMD", "CMD_SYNC", "IN_PARAM_ID", id)).getBoolean("success"));
		param = query("DatasetParamQueryGetter", "datasetId", id).getJSONArray("content").getJSONObject(0);
		assertEquals("minId", param.getString("desc"));
	}
}
