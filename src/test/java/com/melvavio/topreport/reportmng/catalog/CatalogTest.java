/*
 * Exercises catalog maintenance through the CatalogUpdate and OneCatalogUpdate updaters, the
 * catalog tree getters and group grants. Records are built as JSON with a recordState of 1, 2 or 3
 * for insert, rename and delete, and the tests check the stored rows through CatalogService by
 * name. The expected error codes cover duplicate names under one parent or among roots, renames
 * onto a sibling's name and a missing id on delete. One test shows that a single refused record
 * rolls back the whole update.
 */
package com.melvavio.topreport.reportmng.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.topreport.SpringTestSupport;
import com.melvavio.topreport.entity.TRpCatalog;
import com.melvavio.topreport.reportmng.catalog.dwr.CatalogAction;
import com.melvavio.topreport.reportmng.catalog.service.CatalogService;

import java.util.HashSet;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

public class CatalogTest extends SpringTestSupport {

	private static final String ROOT = "00000000000000000000000000000000";

	private static String record(int state, String id, String name, String parentId) {
		// Omits id when it is empty and parentId when it is null; record(1, "", "x", ROOT) gives
		// {"recordState":"1","name":"x","parentId":"000…0","type":"0","reportType":"0"}, and a
		// null parent makes a root catalog.
		return "{\"recordState\":\"" + state + (id.length() > 0 ? "\",\"id\":\"" + id : "") + "\",\"name\":\"" + name + (parentId != null ? "\",\"parentId\":\"" + parentId : "")
				+ "\",\"type\":\"0\",\"reportType\":\"0\"}";
	}

	/**
	 * Joins the records with commas inside catalogManage.records and sends them as one update, so
	 * they succeed or fail together.
	 */
	private static JSONObject catalogUpdate(String... records) throws Exception {
		StringBuilder data = new StringBuilder("{\"catalogManage\":{\"records\":[");
		for (int i = 0; i < records.length; i++) {
			data.append(i > 0 ? "," : "").append(records[i]);
		}
		return update("CatalogUpdate", data.append("]}}").toString());
	}

	private static JSONObject node(JSONArray nodes, String text) {
		for (int i = 0; i < nodes.size(); i++) {
			if (text.equals(nodes.getJSONObject(i).getString("text"))) {
				return nodes.getJSONObject(i);
			}
		}
		return null;
	}

	private static TRpCatalog stored(String name) throws Exception {
		// Names come from unique(), so at most one catalog of type "0" matches; null means none is
		// stored.
		return CatalogService.getInstance().getCatalog(name, "0").isEmpty() ? null : CatalogService.getInstance().getCatalog(name, "0").get(0);
	}

	@Test
	public void catalogsCreatedUnderAParentComeBackAsItsChildren() throws Exception {
		String parent = unique("parent"), a = unique("a"), b = unique("b");
		assertTrue(catalogUpdate(record(1, "", parent, ROOT)).getBoolean("success"));
		String parentId = stored(parent).getId();
		assertTrue(catalogUpdate(record(1, "", a, parentId), record(1, "", b, parentId)).getBoolean("success"));

		JSONArray tree = query("TreeCatalogGetter", "type", "0").getJSONArray("content");
		JSONObject parentNode = node(tree, parent);
		assertTrue(parentNode.getBoolean("hasChild"));
		JSONArray children = parentNode.getJSONArray("children");
		assertEquals(2, children.size());
		assertNotNull(node(children, a));
		assertNotNull(node(children, b));
		// The creator is the user the test support signs in as.
		assertEquals("admin", stored(a).getCreatedBy());
		// A type or id with a trailing backslash yields an empty content list.
		assertTrue(query("TreeCatalogGetter", "type", "0\\").getJSONArray("content").isEmpty());
		assertTrue(query("PrivateCatalogGetter", "_id", parentId + "\\").getJSONArray("content").isEmpty());
	}

	@Test
	public void recordStatesInsertRenameAndDelete() throws Exception {
		String name = unique("c"), renamed = unique("r"), other = unique("o");
		catalogUpdate(record(1, "", name, ROOT), record(1, "", other, ROOT));
		String id = stored(name).getId();
		String otherId = stored(other).getId();

		assertTrue(catalogUpdate(record(2, id, renamed, ROOT), record(3, otherId, other, ROOT)).getBoolean("success"));
		assertNull(stored(name));
		assertEquals(id, stored(renamed).getId());
		assertNull(stored(other));
		// The Java literal is missing\\ in the JSON, which decodes to missing\; deleting that
		// non-existent id answers with code GD1173.
		assertTrue(catalogUpdate(record(3, "missing\\\\", other, ROOT)).getString("message").contains("GD1173"));
	}

	@Test
	public void duplicateNameUnderOneParentIsRefused() throws Exception {
		String name = unique("dup");
		assertTrue(catalogUpdate(record(1, "", name, ROOT)).getBoolean("success"));
		JSONObject answer = catalogUpdate(record(1, "", name, ROOT));
		assertFalse(answer.getBoolean("success"));
		assertTrue(answer.getString("message").contains("GD1171"));
		assertEquals(1, CatalogService.getInstance().getCatalog(name, "0").size());
	}

	@Test
	public void renamingToASiblingsNameIsRefused() throws Exception {
		String a = unique("a"), b = unique("b");
		catalogUpdate(record(1, "", a, ROOT), record(1, "", b, ROOT));
		String bId = stored(b).getId();
		JSONObject answer = catalogUpdate(record(2, bId, a, ROOT));
		assertFalse(answer.getBoolean("success"));
		assertTrue(answer.getString("message").contains("GD1172"));
		assertTrue(catalogUpdate(record(2, bId, b, ROOT)).getBoolean("success"));
	}

	@Test
	public void aRootNameIsTakenOnceAmongTheRoots() throws Exception {
		String name = unique("root"), other = unique("root");
		try {
			// With no parentId both records become roots, and the same rules then apply among the
			// roots: GD1171 on insert, GD1172 on rename.
			assertTrue(catalogUpdate(record(1, "", name, null), record(1, "", other, null)).getBoolean("success"));
			assertTrue(catalogUpdate(record(1, "", name, null)).getString("message").contains("GD1171"));
			assertTrue(catalogUpdate(record(2, stored(other).getId(), name, null)).getString("message").contains("GD1172"));
		} finally {
			// DemoContext imports into the one root catalog of each report type
			ROOTDAOUtils.getROOTDAO().delete("from TRpCatalog po where po.name in ('" + name + "', '" + other + "')");
		}
	}

	@Test
	public void aRefusedRecordRollsBackTheWholeUpdate() throws Exception {
		String taken = unique("taken"), fresh = unique("fresh");
		catalogUpdate(record(1, "", taken, ROOT));
		// The second record repeats a taken name, and the first, valid record is not stored
		// either.
		assertFalse(catalogUpdate(record(1, "", fresh, ROOT), record(1, "", taken, ROOT)).getBoolean("success"));
		assertNull(stored(fresh));
	}

	@Test
	public void catalogWithChildrenSurvivesDelete() throws Exception {
		String parent = unique("full");
		catalogUpdate(record(1, "", parent, ROOT));
		String parentId = stored(parent).getId();
		catalogUpdate(record(1, "", unique("child"), parentId));

		// Deleting a catalog that has a child answers success, yet the catalog stays stored.
		assertTrue(catalogUpdate(record(3, parentId, parent, ROOT)).getBoolean("success"));
		assertNotNull(stored(parent));
	}

	@Test
	public void updaterFailureAnswersSuccessFalse() throws Exception {
		JSONObject answer = update("OneCatalogUpdate", "{\"oneCatalogManage\":{\"records\":[{\"recordState\":\"2\",\"id\":\"missing\",\"name\":\"x\"}]}}");
		assertFalse(answer.getBoolean("success"));
	}

	@Test
	public void regrantingAGroupReplacesItsCatalogs() throws Exception {
		// The trailing backslash is kept in the group id that is passed to the grant and then
		// queried with.
		String group = unique("g") + "\\";
		String first = unique("first"), second = unique("second");
		catalogUpdate(record(1, "", first, ROOT), record(1, "", second, ROOT));
		String firstId = stored(first).getId(), secondId = stored(second).getId();

		// Grants are comma-joined catalog ids; the second call replaces the first group's set
		// rather than adding to it.
		new CatalogAction().updateCatalogGroup(group, firstId + "," + ROOT);
		new CatalogAction().updateCatalogGroup(group, secondId + "," + ROOT);

		Set<String> checked = new HashSet<String>();
		collectChecked(query("CatalogGroupTreeGetter", "id", group).getJSONArray("content"), checked);
		assertTrue(checked.contains(secondId));
		assertTrue(checked.contains(ROOT));
		assertFalse(checked.contains(firstId));
	}

	/**
	 * Walks the tree depth-first, collecting the id of each checked node; every node must carry a
	 * children array.
	 */
	private static void collectChecked(JSONArray nodes, Set<String> checked) {
		for (int i = 0; i < nodes.size(); i++) {
			JSONObject n = nodes.getJSONObject(i);
			if (n.getBoolean("checked")) {
				checked.add(n.getString("id"));
			}
			collectChecked(n.getJSONArray("children"), checked);
		}
	}
}
