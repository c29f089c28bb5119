/*
 * Tests datasource maintenance through the DatasourceManageOperation command: add, validate,
 * update, delete, listing and refusals. It also tests the Proxool pools that TopConnectionFactory
 * keeps under each datasource id. Records come from the support class's datasourceRecord and are
 * read back with datasourceNamed. Every datasource in these tests points at data in which t_sale
 * holds three rows. A count of 3 therefore shows that a pool reaches the right database.
 */
package com.melvavio.topreport.datamng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvavio.topreport.common.TopConnectionFactory;
import com.melvavio.topreport.datamng.dataset.service.DatasetManageService;
import com.melvavio.topreport.datamng.datasource.service.DatasourceManageService;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.logicalcobwebs.proxool.ProxoolFacade;

public class DatasourceTest extends DataTestSupport {

	/**
	 * Borrows a pooled connection for ds and counts the t_sale rows. The finally block closes the
	 * connection even when the query throws, so it goes back to the pool.
	 */
	private static int countSales(TRpDatasource ds) throws Exception {
		Connection c = TopConnectionFactory.getConnection(ds);
		try {
			ResultSet rs = c.createStatement().executeQuery("select count(*) from t_sale");
			rs.next();
			return rs.getInt(1);
		} finally {
			c.close();
		}
	}

	@Test
	public void datasourceIsAddedValidatedUpdatedAndDeleted() throws Exception {
		datasource();
		String name = unique("ds") + "\\";
		// The name ends in a backslash. The added record must then be found by that exact name and
		// carry "admin" as its creator.
		assertTrue(send("DatasourceManageOperation", row(), datasourceRecord(name, "")).getBoolean("success"));
		TRpDatasource ds = datasourceNamed(name);
		assertEquals("admin", ds.getCreatedBy());
		assertEquals(3, countSales(ds));

		JSONObject record = datasourceRecord(name, "");
		record.put("id", ds.getId());
		record.put("maxConnNum", "8");
		// maxConnNum is changed to 8 and validated with CMD_VALID before the record is saved with
		// recordState "2".
		assertTrue(send("DatasourceManageOperation", row("CMD", "CMD_VALID"), record).getBoolean("success"));
		record.put("recordState", "2");
		assertTrue(send("DatasourceManageOperation", row(), record).getBoolean("success"));
		ds = datasourceNamed(name);
		assertEquals(Integer.valueOf(8), ds.getMaxConnNum());
		assertEquals("admin", ds.getLastModifiedBy());
		assertEquals(3, countSales(ds));

		// recordState "3" deletes the row and also unregisters its pool, so the id no longer
		// appears among the Proxool aliases.
		record.put("recordState", "3");
		assertTrue(send("DatasourceManageOperation", row(), record).getBoolean("success"));
		assertNull(datasourceNamed(name));
		assertFalse(Arrays.asList(ProxoolFacade.getAliases()).contains(ds.getId()));
	}

	@Test
	public void datasourcesAreListedWithTheirIdsAndFilteredByAProperty() throws Exception {
		datasource();
		String a = unique("ds"), b = unique("ds");
		// One send adds both records.
		assertTrue(send("DatasourceManageOperation", row(), datasourceRecord(a, ""), datasourceRecord(b, "")).getBoolean("success"));
		Map<String, String> ids = new HashMap<String, String>();
		// everyPage is set large so both new rows fall on the first page; the name-to-id map is
		// built from that page.
		JSONArray all = query("DatasourceManageOperation", "sid", DATA_DB, "everyPage", "100000").getJSONArray("content");
		for (int i = 0; i < all.size(); i++) {
			ids.put(all.getJSONObject(i).getString("name"), all.getJSONObject(i).getString("id"));
		}
		assertEquals(datasourceNamed(a).getId(), ids.get(a));
		assertEquals(datasourceNamed(b).getId(), ids.get(b));
		// Filtering by name returns exactly the one matching datasource.
		JSONArray one = query("DatasourceManageOperation", "name", a).getJSONArray("content");
		assertEquals(1, one.size());
		assertEquals(ids.get(a), one.getJSONObject(0).getString("id"));
	}

	@Test
	public void duplicateNameAndWrongPasswordOrHostAreRefused() throws Exception {
		datasource();
		String name = unique("ds");
		// Reusing the name DATA_DB is refused, and the name is quoted in the message.
		JSONObject answer = send("DatasourceManageOperation", row(), datasourceRecord(DATA_DB, ""));
		assertEquals("RPW0101: " + DATA_DB, answer.getString("message"));
		// A wrong password and an unreachable port are both refused with RPW0103, so nothing is
		// stored under the name.
		answer = send("DatasourceManageOperation", row(), datasourceRecord(name, "wrong"));
		assertTrue(answer.getString("message").startsWith("RPW0103"));
		JSONObject badHost = datasourceRecord(name, "");
		badHost.put("port", "1");
		assertTrue(send("DatasourceManageOperation", row(), badHost).getString("message").startsWith("RPW0103"));
		assertNull(datasourceNamed(name));
	}

	@Test
	public void usedDatasourceIsNeitherUpdatedNorDeleted() throws Exception {
		// A dataset that points at the test datasource makes that datasource "used".
		TRpDataset dataset = new TRpDataset();
		dataset.setName(unique("user"));
		dataset.setDatasourceId(datasource());
		DatasetManageService.getInstance().save(dataset);
		JSONObject record = datasourceRecord(DATA_DB, "");
		record.put("id", datasource());
		record.put("recordState", "2");
		// While in use, the datasource can be neither updated (recordState "2") nor deleted ("3").
		assertEquals("RPW0106", send("DatasourceManageOperation", row(), record).getString("message"));
		record.put("recordState", "3");
		assertEquals("RPW0105", send("DatasourceManageOperation", row(), record).getString("message"));
		assertTrue(DatasourceManageService.getInstance().isUsed(datasource()));
	}

	@Test
	public void initRegistersAPoolPerDatasourceAndLaterOnesOnDemand() throws Exception {
		datasource();
		// Removes every pool so that init alone must register one alias per stored datasource.
		for (TRpDatasource ds : DatasourceManageService.getInstance().getAll()) {
			TopConnectionFactory.removeDatasource(ds.getId());
		}
		TopConnectionFactory.init();
		for (TRpDatasource ds : DatasourceManageService.getInstance().getAll()) {
			assertTrue(ds.getName(), Arrays.asList(ProxoolFacade.getAliases()).contains(ds.getId()));
		}
		String name = unique("later");
		// The datasource added after init still yields connections, so its pool is registered
		// without another init. The cleanup deletes the record and then its pool.
		send("DatasourceManageOperation", row(), datasourceRecord(name, ""));
		TRpDatasource later = datasourceNamed(name);
		assertEquals(3, countSales(later));
		DatasourceManageService.getInstance().delete(later.getId());
		TopConnectionFactory.removeDatasource(later.getId());
	}
}
