/*
 * Checks two dataset service rules. A dataset name counts as taken only within the same catalog. A
 * catalog added with no parent gets a null parent id and can be deleted through the same catalog
 * operation. Both tests run against the real database, and unique names keep rows from earlier
 * runs from colliding.
 */
package com.melvavio.topreport.datamng;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.topreport.SpringTestSupport;
import com.melvavio.topreport.datamng.dataset.service.DatasetManageService;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetCatalog;

import org.junit.Test;

public class DatasetManageServiceTest extends SpringTestSupport {

	@Test
	public void datasetNameIsUniqueWithinItsCatalogOnly() throws Exception {
		DatasetManageService service = DatasetManageService.getInstance();
		TRpDataset dataset = new TRpDataset();
		dataset.setName(unique("dataset"));
		dataset.setType("1");
		dataset.setCatalogId("00000000000000000000000000000000");
		// Checked before saving, so a leftover row with the same name would already fail here.
		assertFalse(service.isExist(dataset));
		service.save(dataset);

		TRpDataset other = new TRpDataset();
		other.setName(dataset.getName());
		other.setCatalogId("00000000000000000000000000000000");
		assertTrue(service.isExist(other));
		// The same name under another catalog id is not reported as existing.
		other.setCatalogId("elsewhere");
		assertFalse(service.isExist(other));
	}

	@Test
	public void aCatalogAddedWithoutParentIsDeleted() throws Exception {
		// The parent argument is null, so the stored catalog's parentId must stay null rather than
		// defaulting to a root id.
		String id = DatasetTest.catalog("add", null, null, unique("top"));
		assertNull(((TRpDatasetCatalog) ROOTDAOUtils.getROOTDAO().query(TRpDatasetCatalog.class, id)).getParentId());

		// Deleting by the returned id must remove the row entirely, so the lookup then finds
		// nothing.
		DatasetTest.catalog("del", id, null, null);
		assertNull(ROOTDAOUtils.getROOTDAO().query(TRpDatasetCatalog.class, id));
	}
}
