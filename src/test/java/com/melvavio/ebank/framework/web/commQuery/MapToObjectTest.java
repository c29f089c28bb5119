/*
 * Checks that BaseUpdate.mapToObject fills a bean from a map of strings, converting each value to
 * the type of the property it names.
 */
package com.melvavio.ebank.framework.web.commQuery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvavio.topreport.entity.TRpDatasource;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MapToObjectTest {

	@Test
	public void valuesAreConvertedToThePropertyTypes() {
		Map<String, String> row = new HashMap<String, String>();
		row.put("name", "ds");
		row.put("port", "3306");
		// An empty string must become null for this property, not zero and not an error.
		row.put("maxIdleNum", "");
		row.put("jndi", "true");
		// Put in the row but never checked afterwards; the call only has to cope with it.
		row.put("recordState", "1");
		TRpDatasource ds = new TRpDatasource();
		BaseUpdate.mapToObject(ds, row);
		assertEquals("ds", ds.getName());
		assertEquals(Integer.valueOf(3306), ds.getPort());
		assertNull(ds.getMaxIdleNum());
		assertTrue(ds.isJndi());
	}
}
