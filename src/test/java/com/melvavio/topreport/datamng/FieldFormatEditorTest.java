/*
 * Tests field formats, field editors, direct field maintenance and the dataset cache. Formats are
 * added through DatasetFieldFormatManageOperation and attached to a field through
 * DatasetFieldManageOperation. Their effect is seen in the rows returned by DatasetTest.data, and
 * the datasets come from DatasetTest.add over t_sale. Formats and editors may only be deleted once
 * no field or param refers to them, so each test detaches them before deleting.
 */
package com.melvavio.topreport.datamng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.datamng.cache.DatasetCacheEngineFactory;
import com.melvavio.topreport.datamng.cache.impl.WritableDatasetCacheManagerImpl;
import com.melvavio.topreport.datamng.dataset.service.DatasetManageService;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetFieldEditor;
import com.melvavio.topreport.entity.TRpDatasetFieldFormat;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

public class FieldFormatEditorTest extends DataTestSupport {

	/**
	 * Adds a format under a fresh name and reads its id back with an HQL query on that name;
	 * prefix, suffix and scale are passed through as given.
	 */
	private static String format(String type, String prefix, String suffix, int scale) throws Exception {
		String name = unique("fmt");
		assertTrue(send("DatasetFieldFormatManageOperation", row(), row("recordState", "1", "name", name, "type", type, "prefix", prefix, "suffix", suffix,
				"scale", String.valueOf(scale))).getBoolean("success"));
		return ((TRpDatasetFieldFormat) ROOTDAOUtils.getROOTDAO()
				.queryByQL2List("from TRpDatasetFieldFormat po where po.name = '" + name + "'").get(0)).getId();
	}

	/**
	 * Turns a stored field into an operation record. The state is "2" for an update and "3" for a
	 * delete.
	 */
	private static JSONObject fieldRecord(String state, TRpDatasetField field) {
		return row("recordState", state, "id", field.getId(), "datasetId", field.getDatasetId(), "name", field.getName(), "desc", field.getDesc(),
				"dataType", field.getDataType(), "format", field.getFormat());
	}

	/**
	 * Reloads the field, replaces its format and saves it. An empty formatId leaves the field
	 * without a format.
	 */
	private static JSONObject setFormat(String datasetId, String fieldName, String formatId) throws Exception {
		TRpDatasetField field = DatasetTest.field(datasetId, fieldName);
		field.setFormat(formatId);
		return send("DatasetFieldManageOperation", row(), fieldRecord("2", field));
	}

	@Test
	public void formatIsAddedUpdatedAndDeletedOnceNoFieldUsesIt() throws Exception {
		String id = format("1", "$", "", 2);
		TRpDatasetFieldFormat stored = (TRpDatasetFieldFormat) ROOTDAOUtils.getROOTDAO().query(TRpDatasetFieldFormat.class, id);
		assertEquals("admin", stored.getCreatedBy());
		// A second format with an existing name is refused with that name in the message.
		assertEquals("RPW0216: " + stored.getName(), send("DatasetFieldFormatManageOperation", row(), row("recordState", "1", "name", stored.getName(),
				"type", "1", "scale", "0")).getString("message"));
		// A backslash-ending name is accepted once and refused the second time.
		JSONObject slash = row("recordState", "1", "name", unique("fmt") + "\\", "type", "1", "scale", "0");
		assertTrue(send("DatasetFieldFormatManageOperation", row(), slash).getBoolean("success"));
		assertEquals("RPW0216: " + slash.getString("name"), send("DatasetFieldFormatManageOperation", row(), slash).getString("message"));
		// Updates the format to prefix "EUR " and scale 1.
		JSONObject record = row("recordState", "2", "id", id, "name", stored.getName(), "type", "1", "prefix", "EUR ", "scale", "1");
		assertTrue(send("DatasetFieldFormatManageOperation", row(), record).getBoolean("success"));

		String datasetId = DatasetTest.add("1", "select id, amount from t_sale");
		setFormat(datasetId, "amount", id);
		// Commas are stripped before comparing, so grouping separators do not matter: 1234.5 with
		// scale 1 and the "EUR " prefix gives "EUR 1234.5".
		assertEquals("EUR " + 1234.5, ((Map<?, ?>) DatasetTest.data(datasetId).get(0)).get("amount").toString().replace(",", ""));
		JSONArray fields = query("DatasetFieldQueryGetter", "datasetId", datasetId).getJSONArray("content");
		// The amount row may be first or second, so its index is picked by name before reading
		// formatName.
		assertEquals(stored.getName(), fields.getJSONObject("amount".equals(fields.getJSONObject(0).getString("name")) ? 0 : 1).getString("formatName"));

		record.put("recordState", "3");
		// Deleting the format is refused while the amount field uses it, and allowed once
		// setFormat clears it.
		assertEquals("RPW0217", send("DatasetFieldFormatManageOperation", row(), record).getString("message"));
		setFormat(datasetId, "amount", "");
		assertTrue(send("DatasetFieldFormatManageOperation", row(), record).getBoolean("success"));
		assertNull(ROOTDAOUtils.getROOTDAO().query(TRpDatasetFieldFormat.class, id));
	}

	@Test
	public void formatsConvertValuesByFieldType() throws Exception {
		String datasetId = DatasetTest.add("1", "select id, amount, qty, price, sold, created, paid from t_sale where id = 1");
		// Each column gets a format of a given type code; the expected outputs below show what
		// each combination returns.
		setFormat(datasetId, "amount", format("2", "", "", 0));
		setFormat(datasetId, "qty", format("3", "", "", 2));
		setFormat(datasetId, "price", format("2", "<", ">", 2));
		setFormat(datasetId, "sold", format("2", "", "", 0));
		setFormat(datasetId, "created", format("4", "", "", 0));
		setFormat(datasetId, "paid", format("0", "", "", 0));
		Map<?, ?> row = (Map<?, ?>) DatasetTest.data(datasetId).get(0);
		// With type "2" and scale 0, amount becomes the integer 1234; type "3" with scale 2 turns
		// qty into the double 7.0. Prefix and suffix wrap price rounded to two decimals,
		// "<12.35>".
		assertEquals(1234, row.get("amount"));
		assertEquals(7.0, row.get("qty"));
		assertEquals("<12.35>", row.get("price"));
		// Type "2" turns the date in sold into epoch milliseconds, type "4" renders created as a
		// yyyy-MM-dd string, and type "0" gives the text "true" for paid.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-01").getTime(), row.get("sold"));
		assertEquals("2024-03-01", row.get("created"));
		assertEquals("true", row.get("paid"));
	}

	@Test
	public void formatsLeaveNullValuesNull() throws Exception {
		// Both formatted columns are cast to null, so formatting must leave the null in place
		// rather than fail or remove the key.
		String datasetId = DatasetTest.add("1", "select id, cast(null as char) as price, cast(null as date) as sold from t_sale where id = 1");
		setFormat(datasetId, "price", format("2", "<", ">", 2));
		setFormat(datasetId, "sold", format("2", "", "", 0));
		Map<?, ?> row = (Map<?, ?>) DatasetTest.data(datasetId).get(0);
		assertTrue(row.containsKey("price"));
		assertNull(row.get("price"));
		assertNull(row.get("sold"));
	}

	@Test
	public void editorIsAddedUpdatedAndDeletedOnceNoParamUsesIt() throws Exception {
		String name = unique("editor") + "\\";
		// A type "06" editor whose dataCfg is "a,b". The name ends in a backslash, so the second
		// add of the same record is refused with it.
		JSONObject record = row("recordState", "1", "name", name, "type", "06", "dataCfg", "a,b");
		assertTrue(send("DatasetFieldEditorManageOperation", row(), record).getBoolean("success"));
		assertEquals("RPW0215: " + name, send("DatasetFieldEditorManageOperation", row(), record).getString("message"));
		TRpDatasetFieldEditor editor = (TRpDatasetFieldEditor) ROOTDAOUtils.getROOTDAO().getHibernateTemplate()
				.find("from TRpDatasetFieldEditor po where po.name = ?", name).get(0);
		record.put("id", editor.getId());
		record.put("recordState", "2");
		record.put("dataCfg", "a,b,c");
		assertTrue(send("DatasetFieldEditorManageOperation", row(), record).getBoolean("success"));

		String datasetId = DatasetTest.add("1", DatasetTest.SQL);
		String paramId = DatasetManageService.getInstance().getParams(datasetId).get(0).getId();
		// Points the param of a new dataset at the editor; delete is then refused, and the stored
		// dataCfg still reads "a,b,c".
		update("DatasetParamModUpdate", dataset("DatasetParamInfo", row(), row("id", paramId, "editorId", editor.getId())).toString());
		record.put("recordState", "3");
		assertEquals("RPW0203", send("DatasetFieldEditorManageOperation", row(), record).getString("message"));
		assertEquals("a,b,c", ((TRpDatasetFieldEditor) ROOTDAOUtils.getROOTDAO().query(TRpDatasetFieldEditor.class, editor.getId())).getDataCfg());

		// Moving the param back to ROOT frees the editor, and the delete goes through.
		update("DatasetParamModUpdate", dataset("DatasetParamInfo", row(), row("id", paramId, "editorId", ROOT)).toString());
		assertTrue(send("DatasetFieldEditorManageOperation", row(), record).getBoolean("success"));
		assertNull(ROOTDAOUtils.getROOTDAO().query(TRpDatasetFieldEditor.class, editor.getId()));
	}

	@Test
	public void fieldsAreMaintainedDirectlyAndResyncedFromTheQuery() throws Exception {
		String datasetId = DatasetTest.add("1", "select id, name from t_sale");
		String name = unique("extra") + "\\";
		// Adds a field by hand that the query does not select; a second add with the same name is
		// refused.
		JSONObject extra = row("recordState", "1", "datasetId", datasetId, "name", name, "dataType", "00");
		assertTrue(send("DatasetFieldManageOperation", row(), extra).getBoolean("success"));
		assertEquals("RPW0201: " + name, send("DatasetFieldManageOperation", row(), extra).getString("message"));
		// The read-only cache already shows the added field, so the operation updates it as well
		// as the table.
		assertEquals(3, DatasetCacheEngineFactory.getInatance().getReadOnly().getAllFields(datasetId).size());

		TRpDatasetField field = DatasetTest.field(datasetId, "name"), id = DatasetTest.field(datasetId, "id");
		field.setDesc("label");
		id.setDesc("key");
		// CMD_SAVEALL saves both records in one send, and the cache returns the new desc of
		// "name".
		assertTrue(send("DatasetFieldManageOperation", row("CMD", "CMD_SAVEALL"), fieldRecord("2", field), fieldRecord("2", id)).getBoolean("success"));
		assertEquals("label", DatasetTest.field(datasetId, "name").getDesc());
		assertEquals("key", DatasetTest.field(datasetId, "id").getDesc());
		assertEquals("label", DatasetCacheEngineFactory.getInatance().getReadOnly().getField(field.getId()).getDesc());

		// Deleting the hand-added field removes it from both the table and the cache.
		assertTrue(send("DatasetFieldManageOperation", row(), fieldRecord("3", DatasetTest.field(datasetId, name))).getBoolean("success"));
		assertNull(DatasetTest.field(datasetId, name));
		assertEquals(2, DatasetCacheEngineFactory.getInatance().getReadOnly().getAllFields(datasetId).size());

		// CMD_SYNC rebuilds the fields from the query: two remain, "name" gets its name back as
		// desc, and a row holds two values.
		assertTrue(send("DatasetFieldManageOperation", row("CMD", "CMD_SYNC", "IN_PARAM_ID", datasetId)).getBoolean("success"));
		List<TRpDatasetField> fields = DatasetManageService.getInstance().getFields(datasetId);
		assertEquals(2, fields.size());
		assertEquals("name", DatasetTest.field(datasetId, "name").getDesc());
		assertEquals(2, ((Map<?, ?>) DatasetTest.data(datasetId).get(0)).size());
	}

	@Test
	public void cacheIsLoadedFromTheStoredDefinitions() throws Exception {
		String datasetId = DatasetTest.add("1", "select id, amount from t_sale");
		String formatId = format("0", "", "", 0);
		setFormat(datasetId, "amount", formatId);
		// A new writable cache gets only the application context. It must then find the stored
		// dataset, both of its fields and the format attached to amount.
		WritableDatasetCacheManagerImpl cache = new WritableDatasetCacheManagerImpl();
		cache.setApplicationContext(ApplicationContextUtils.getContext());
		assertNotNull(cache.getDataset(datasetId));
		assertEquals(2, cache.getAllFields(datasetId).size());
		assertEquals(formatId, cache.getFormat(DatasetTest.field(datasetId, "amount").getId()).getId());
	}
}
