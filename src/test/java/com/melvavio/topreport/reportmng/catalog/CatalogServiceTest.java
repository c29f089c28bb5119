package com.melvavio.topreport.reportmng.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvavio.topreport.SpringTestSupport;
import com.melvavio.topreport.entity.TRpCatalog;
import com.melvavio.topreport.reportmng.catalog.service.CatalogService;

import org.junit.Test;

public class CatalogServiceTest extends SpringTestSupport {

	@Test
	public void createdCatalogIsReadBackAndItsNameIsTakenUnderItsParent() throws Exception {
		CatalogService service = CatalogService.getInstance();
		String name = unique("catalog");
		TRpCatalog catalog = new TRpCatalog();
		catalog.setName(name);
		catalog.setParentId("00000000000000000000000000000000");
		catalog.setType("0");
		catalog.setReportType("0");
		service.createCatalog(catalog);

		TRpCatalog stored = service.getCatalog(catalog.getId());
		assertEquals(name, stored.getName());
		assertEquals(32, stored.getId().length());
		assertFalse(service.validate(name, "00000000000000000000000000000000"));
		assertTrue(service.validate(name, "00000000000000000000000000000001"));
	}
}
