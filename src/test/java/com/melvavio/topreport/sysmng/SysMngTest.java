/*
 * Integration tests for system management: adding tellers and changing their passwords, saving and
 * deleting user groups and moving tellers in and out of them, replacing a group's functions and
 * reports through TopDwrFunctions, and assigning tellers to a branch. Helpers build JSON bodies of
 * named datasets, each with params and records, and pass them to the inherited update and query
 * calls. Each test then checks the answer's success and message fields and reads the stored rows
 * back through Hibernate. Random teller numbers and group ids keep runs apart in a shared
 * database.
 */
package com.melvavio.topreport.sysmng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvavio.ebank.business.management.service.PasswordService;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.entity.data.mng.RoleInfo;
import com.melvavio.ebank.entity.data.mng.TlrInfo;
import com.melvavio.topreport.SpringTestSupport;
import com.melvavio.topreport.sysmng.dwr.TopDwrFunctions;
import com.melvavio.topreport.sysmng.getter.GetCurrentRoleId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class SysMngTest extends SpringTestSupport {

	private static final Random RANDOM = new Random();

	private static HibernateTemplate db() {
		return ROOTDAOUtils.getROOTDAO().getHibernateTemplate();
	}

	/** a random teller or branch number, letters and digits */
	private static String number() {
		// nextInt(800000000) gives 0..799999999, so the result is "n" plus nine digits from
		// 100000000 to 899999999, always ten characters; for example 23 gives "n100000023".
		return "n" + (100000000 + RANDOM.nextInt(800000000));
	}

	/** {"id":{"params":{params},"records":[records]}} */
	private static String dataset(String id, String params, String... records) {
		// Builds a JSON member rather than an object, so callers wrap one or more of them in
		// braces. For example, dataset("X", "", "a", "b") gives "X":{"params":{},"records":[a,b]},
		// and with no records the array is [].
		StringBuilder s = new StringBuilder("\"" + id + "\":{\"params\":{" + params + "},\"records\":[");
		for (int i = 0; i < records.length; i++) {
			s.append(i > 0 ? "," : "").append(records[i]);
		}
		return s.append("]}").toString();
	}

	private static String moved(String position, String tlrno) {
		// A changed record (recordState 2). In these tests, position "right" puts the teller into
		// the group or branch and "left" takes the teller out.
		return "{\"recordState\":\"2\",\"position\":\"" + position + "\",\"tlrno\":\"" + tlrno + "\"}";
	}

	private static List<String> tellers(JSONObject answer, String key) {
		List<String> list = new ArrayList<String>();
		JSONArray content = answer.getJSONArray("content");
		for (int i = 0; i < content.size(); i++) {
			list.add(content.getJSONObject(i).getString(key));
		}
		return list;
	}

	private static String addTeller(String password) throws Exception {
		String tlrno = number();
		// recordState 1 inserts a teller named "t" plus its number. The assertion means every
		// caller gets back a teller that was actually stored.
		JSONObject answer = update("UserAddUpdate", "{" + dataset("UserManagerAdd", "\"op\":\"topReportUserAdd\"",
				"{\"recordState\":\"1\",\"tlrno\":\"" + tlrno + "\",\"tlrName\":\"t" + tlrno + "\",\"password\":\"" + password + "\"}") + "}");
		assertTrue(answer.getBoolean("success"));
		return tlrno;
	}

	private static JSONObject changePassword(String tlrno, String oldpwd, String newpwd) throws Exception {
		// Reads the stored password first, so the form looks freshly loaded and carries the
		// current value.
		return changePassword(tlrno, password(tlrno), oldpwd, newpwd);
	}

	/** the modify form, which carries the stored password as it was when the form was loaded */
	private static JSONObject changePassword(String tlrno, String formPassword, String oldpwd, String newpwd) throws Exception {
		// The modify operation sends no tlrName. The first test shows the stored name survives the
		// change anyway.
		return update("UserAddUpdate", "{" + dataset("UserManagerAdd", "\"op\":\"topReportUserModify\"",
				"{\"recordState\":\"2\",\"tlrno\":\"" + tlrno + "\",\"password\":\"" + formPassword + "\",\"oldpwd\":\"" + oldpwd
						+ "\",\"newpwd\":\"" + newpwd + "\"}") + "}");
	}

	private static String password(String tlrno) {
		return ((TlrInfo) db().get(TlrInfo.class, tlrno)).getPassword();
	}

	private static String encrypted(String password) {
		// The expected stored value. The assertions depend on the same plain text always
		// encrypting to the same string.
		return PasswordService.getInstance().EncryptPassword(password, "AES128");
	}

	@Test
	public void tellerAddedThenPasswordChanged() throws Exception {
		String tlrno = addTeller("first");
		assertEquals(encrypted("first"), password(tlrno));

		assertTrue(changePassword(tlrno, "first", "second").getBoolean("success"));
		assertEquals(encrypted("second"), password(tlrno));
		assertEquals("t" + tlrno, ((TlrInfo) db().get(TlrInfo.class, tlrno)).getTlrName());
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		String tlrno = addTeller("first");
		JSONObject answer = changePassword(tlrno, "wrong", "second");
		assertFalse(answer.getBoolean("success"));
		// The message says the old password entered is wrong.
		assertTrue(answer.getString("message").contains("输入的旧密码不对"));
		// After a refusal the stored password must be unchanged.
		assertEquals(encrypted("first"), password(tlrno));
	}

	@Test
	public void aReplacedOldPasswordIsRefusedOnAFormLoadedBeforeTheChange() throws Exception {
		String tlrno = addTeller("first");
		// The encrypted "first", captured before the change, as a form loaded at that moment would
		// hold it.
		String loaded = password(tlrno);
		assertTrue(changePassword(tlrno, "first", "second").getBoolean("success"));

		// "first" matches the password this old form carries but no longer the stored one. The
		// change is still refused, so the updater does not accept an old password just because it
		// matches the form's value.
		assertFalse(changePassword(tlrno, loaded, "first", "third").getBoolean("success"));
		assertEquals(encrypted("second"), password(tlrno));
	}

	private static JSONObject saveGroup(int state, int id, String name) throws Exception {
		// State 1 inserts and state 2 updates the group. The funcStr param is what later shows up
		// as the group's roleList.
		return update("UserGroupSaveUpdater", "{" + dataset("UserGroupAdd", "\"funcStr\":\"f1\"",
				"{\"recordState\":\"" + state + "\",\"id\":\"" + id + "\",\"roleName\":\"" + name + "\",\"brclass\":\"1\"}") + "}");
	}

	private static JSONObject moveTellers(int roleId, String[] out, String[] in) throws Exception {
		String[] left = new String[out.length], right = new String[in.length];
		for (int i = 0; i < out.length; i++) {
			left[i] = moved("left", out[i]);
		}
		for (int i = 0; i < in.length; i++) {
			right[i] = moved("right", in[i]);
		}
		// Tellers leaving go in the group dataset, which also carries roleId. Tellers joining go
		// in the teller dataset. Either record list may be empty.
		return update("UserGroupUsersMngUpdate", "{" + dataset("UserGroupQueryTlrRole", "\"roleId\":\"" + roleId + "\"", left) + ","
				+ dataset("UserQueryTlrRole", "", right) + "}");
	}

	private static JSONObject deleteGroup(int id) throws Exception {
		// recordState 3 marks the group record for deletion.
		return update("UserGroupDelUpdate", "{" + dataset("UserGroupManager", "", "{\"recordState\":\"3\",\"id\":\"" + id + "\"}") + "}");
	}

	private static int newGroupId() {
		// Gives 1000000 to 1000999999, which stays below the int maximum of 2147483647.
		return 1000000 + RANDOM.nextInt(1000000000);
	}

	@Test
	public void groupSavedAndTellersMovedInAndOut() throws Exception {
		int id = newGroupId();
		String name = unique("group");
		assertTrue(saveGroup(1, id, name).getBoolean("success"));
		// Inserting a second group with the same id must fail with the duplicate position-number
		// message.
		JSONObject duplicate = saveGroup(1, id, unique("other"));
		assertFalse(duplicate.getBoolean("success"));
		assertTrue(duplicate.getString("message").contains("岗位编号 重复"));
		assertTrue(saveGroup(2, id, name + "x").getBoolean("success"));
		RoleInfo group = (RoleInfo) db().get(RoleInfo.class, id);
		assertEquals(name + "x", group.getRoleName());
		assertEquals("f1", group.getRoleList());

		String a = addTeller("p"), b = addTeller("p");
		// A newly added teller is listed as waiting until it is placed in a group.
		assertTrue(tellers(query("WaitUserGetter"), "tlrno").contains(a));
		assertTrue(moveTellers(id, new String[0], new String[] { a, b }).getBoolean("success"));
		List<String> waiting = tellers(query("WaitUserGetter"), "tlrno");
		assertFalse(waiting.contains(a));
		assertFalse(waiting.contains(b));

		// Taking a out returns only a to the waiting list, while b stays in the group.
		assertTrue(moveTellers(id, new String[] { a }, new String[0]).getBoolean("success"));
		waiting = tellers(query("WaitUserGetter"), "tlrno");
		assertTrue(waiting.contains(a));
		assertFalse(waiting.contains(b));
	}

	@Test
	public void ownGroupCannotBeDeleted() throws Exception {
		// Clears admin's group links, so the group created below is admin's only group and
		// getRoleId must return it.
		db().bulkUpdate("delete from TlrRoleRel where tlrno = 'admin'");
		int id = newGroupId();
		saveGroup(1, id, unique("own"));
		moveTellers(id, new String[0], new String[] { "admin" });
		assertEquals(id, GetCurrentRoleId.getRoleId());

		JSONObject answer = deleteGroup(id);
		assertFalse(answer.getBoolean("success"));
		assertTrue(answer.getString("message").contains("不能删除当前用户所在的用户组"));

		// Once admin is moved out, the same group can be deleted and its row is gone.
		moveTellers(id, new String[] { "admin" }, new String[0]);
		assertTrue(deleteGroup(id).getBoolean("success"));
		assertNull(db().get(RoleInfo.class, id));
	}

	@Test
	public void noneOfTheUsersOwnGroupsCanBeDeleted() throws Exception {
		db().bulkUpdate("delete from TlrRoleRel where tlrno = 'admin'");
		int[] ids = { newGroupId(), newGroupId() };
		for (int id : ids) {
			saveGroup(1, id, unique("own"));
			moveTellers(id, new String[0], new String[] { "admin" });
		}
		for (int id : ids) {
			// Each of admin's groups is refused, not only the first.
			assertFalse(deleteGroup(id).getBoolean("success"));
			assertNotNull(db().get(RoleInfo.class, id));
		}
		// Removes admin's links again so later tests do not find admin in these groups.
		db().bulkUpdate("delete from TlrRoleRel where tlrno = 'admin'");
	}

	private static List<String> rows(String hql, String groupId) {
		List<String> list = new ArrayList<String>();
		// The group id is bound as a String here, while the RoleFuncRel query below binds roleId
		// as an Integer.
		for (Object value : db().find(hql, groupId)) {
			list.add(String.valueOf(value));
		}
		return list;
	}

	@Test
	public void groupFunctionsAndReportsAreReplaced() throws Exception {
		String rid = String.valueOf(newGroupId());
		new TopDwrFunctions().updateRoleFunc(rid, "f1,f2", "c1_0,r1_1");
		// The second call must fully replace the first. Afterwards only f2 and f3 remain, the
		// catalogs are c2 and c3 without their _0 suffix, and the report row from r1_1 is gone.
		new TopDwrFunctions().updateRoleFunc(rid, "f2,f3", "c2_0,c3_0");

		List<String> funcs = new ArrayList<String>();
		for (Object funcid : db().find("select funcid from RoleFuncRel where roleId = ?", Integer.valueOf(rid))) {
			funcs.add((String) funcid);
		}
		assertEquals(2, funcs.size());
		assertTrue(funcs.contains("f2") && funcs.contains("f3"));
		List<String> catalogs = rows("select catalogId from TRpCatalogGroup where groupId = ?", rid);
		assertEquals(2, catalogs.size());
		assertTrue(catalogs.contains("c2") && catalogs.contains("c3"));
		assertTrue(rows("select reportId from TRpReportGroup where groupId = ?", rid).isEmpty());
	}

	@Test
	public void tellersMovedIntoAndOutOfABranch() throws Exception {
		String brno = number(), a = addTeller("p"), b = addTeller("p");
		String wait = dataset("BctlTlrWait", "", moved("right", a), moved("right", b));
		// The current-branch dataset carries the branch number but no records. Both tellers arrive
		// as "right" records of the waiting dataset.
		assertTrue(update("BctlUsersMngUpdate", "{" + dataset("BctlTlrCurrent", "\"brno\":\"" + brno + "\"") + "," + wait + "}").getBoolean("success"));

		assertEquals(2, tellers(query("CurrentBctlTlrGetter", "brno", brno), "tlrno").size());
		assertFalse(tellers(query("WaitBctlTlrGetter"), "tlrno").contains(a));
		JSONObject view = query("BranchUserViewGetter", "brno", brno);
		assertTrue(tellers(view, "tlrno").contains(b));
		// The first row of the branch view must name admin as its last updater.
		assertEquals("admin", view.getJSONArray("content").getJSONObject(0).getString("lastUpdateTlrno"));

		String current = dataset("BctlTlrCurrent", "\"brno\":\"" + brno + "\"", moved("left", a));
		// Sends a as a "left" record of the current dataset and leaves the waiting dataset empty,
		// so only a is removed.
		assertTrue(update("BctlUsersMngUpdate", "{" + current + "," + dataset("BctlTlrWait", "") + "}").getBoolean("success"));
		assertEquals(1, tellers(query("CurrentBctlTlrGetter", "brno", brno), "tlrno").size());
		assertTrue(tellers(query("WaitBctlTlrGetter"), "tlrno").contains(a));
		assertEquals(Arrays.asList(b), tellers(query("BranchUserViewGetter", "brno", brno), "tlrno"));
		// After two tellers were added and one removed, the test expects exactly one log row for
		// the branch.
		assertEquals(1, db().find("from TRpTlrBctlRelLog t where t.brno = ?", brno).size());
	}
}
