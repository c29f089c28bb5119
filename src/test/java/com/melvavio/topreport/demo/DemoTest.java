/*
 * Builds one export file that holds a custom report and an ad-hoc report whose query band and data
 * grid point at a dataset. It then imports that file back under the RECREATE, SKIP and OVERWRITE
 * policies, and once through DemoMain into a freshly dropped database. export() creates the rows
 * and writes the file on its first call only, so every test shares the same report, dataset and
 * parameter ids through the static fields. Row counts and raw SQL rows afterwards check which rows
 * were added, left alone or restored, and that ids inside the ad-hoc XML were rewritten to the
 * target's new ids.
 */
package com.melvavio.topreport.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.SpringTestSupport;
import com.melvavio.topreport.datamng.DatasetTest;
import com.melvavio.topreport.datamng.dataset.service.DatasetManageService;
import com.melvavio.topreport.entity.TRpAdhoc;
import com.melvavio.topreport.entity.TRpAdhocDatasetRef;
import com.melvavio.topreport.entity.TRpImage;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.reportmng.build.ReportTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.hibernate.Hibernate;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * A custom report and an ad-hoc report on a dataset, exported once through DemoContext.
 */
public class DemoTest extends SpringTestSupport {

	/**
	 * Takes the database name from the jdbc.url property, which is the text after the last slash
	 * up to any '?', and appends _empty; for example .../topreport?useSSL=false gives
	 * topreport_empty. It is read at class load, so the property must already be set.
	 */
	private static final String EMPTY_DB = System.getProperty("jdbc.url").replaceFirst(".*/([^?]*).*", "$1") + "_empty";

	/**
	 * Filled by the first export() call and read by the tests afterwards; they stay null until
	 * export() has run.
	 */
	private static String reportName, reportId, adhocName, datasetName, datasetId, paramId;

	/**
	 * Cached export bytes; while non-null, export() creates no second report, dataset or ad-hoc
	 * row.
	 */
	private static byte[] file;

	@Autowired
	private ApplicationContext context;

	private static ROOTDAO dao() {
		return ROOTDAOUtils.getROOTDAO();
	}

	/**
	 * Besides writing the file, the first call records the names and ids the tests look up later.
	 * The ad-hoc content embeds both datasetId and paramId, so an import has to rewrite them to
	 * work in another database.
	 */
	private static byte[] export() throws Exception {
		if (file == null) {
			ReportTest.prepare();
			reportName = unique("demo");
			reportId = ReportTest.define(reportName, ReportTest.template.getId(), ReportTest.NONE).getString("id");
			datasetId = DatasetTest.add("1", DatasetTest.SQL);
			datasetName = DatasetManageService.getInstance().load(datasetId).getName();
			// Takes the dataset's first parameter, so the dataset added with DatasetTest.SQL must
			// have at least one.
			paramId = DatasetManageService.getInstance().getParams(datasetId).get(0).getId();
			TRpAdhoc adhoc = new TRpAdhoc();
			adhoc.setName(adhocName = unique("adhoc"));
			adhoc.setCatalogId("00000000000000000000000000000001");
			adhoc.setContent(Hibernate.createClob("<adhoc xmlns=\"http://www.vendor.example/topreport/adhoc\" id=\"a\"><bands>"
					+ "<bandQuery height=\"30\"><input left=\"0\" top=\"0\" width=\"100\" height=\"20\"><dataset>" + datasetId
					+ "</dataset><paramId>" + paramId + "</paramId></input></bandQuery><bandDetail height=\"30\">"
					+ "<datagrid left=\"0\" top=\"0\" width=\"300\" height=\"30\" dataset=\"" + datasetId + "\"/></bandDetail></bands></adhoc>"));
			String adhocId = (String) dao().save(adhoc);
			TRpAdhocDatasetRef ref = new TRpAdhocDatasetRef();
			ref.setAdhocId(adhocId);
			ref.setDatasetId(datasetId);
			// This link row is what the imported database is later joined through, from ad-hoc to
			// dataset.
			dao().save(ref);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Exports the report and the ad-hoc as loaded entities into memory, so no file on disk
			// is needed.
			DemoContext.getDefault().exportCascade(out, Arrays.<Object> asList(dao().query(TRpReport.class, reportId), dao().query(TRpAdhoc.class, adhocId)));
			file = out.toByteArray();
		}
		return file;
	}

	/**
	 * Only the policy is given to the DemoContext. Reading from the byte array lets the same
	 * export be imported any number of times.
	 */
	private static void importFile(byte[] xml, ImportEnum policy) {
		new DemoContext(null, null, null, policy).importCascade(new ByteArrayInputStream(xml));
	}

	private static int count(String hql) throws Exception {
		return dao().queryByQL2List(hql).size();
	}

	/**
	 * Binds name to the single placeholder and returns every column of the matching row as
	 * strings. It asserts exactly one row, so a duplicated name fails the test.
	 */
	private static String[] row(Connection c, String sql, String name) throws Exception {
		PreparedStatement st = c.prepareStatement(sql);
		st.setString(1, name);
		ResultSet rs = st.executeQuery();
		assertTrue(sql, rs.next());
		String[] row = new String[rs.getMetaData().getColumnCount()];
		for (int i = 0; i < row.length; i++) {
			row[i] = rs.getString(i + 1);
		}
		assertFalse(rs.next());
		return row;
	}

	@Test
	public void theMainImportsTheFileIntoAnEmptyDatabaseWithItsLinks() throws Exception {
		File xml = File.createTempFile("demo", ".xml");
		FileUtils.writeByteArrayToFile(xml, export());
		// Connects to the server without a catalog, so the scratch database can be dropped first
		// and inspected after the import.
		Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
		c.createStatement().execute("drop database if exists " + EMPTY_DB);
		String url = System.getProperty("jdbc.url");
		// Replaces only the part between the last slash and '?', so DemoMain opens the empty
		// database. Without a '?' in the URL the pattern finds no match and the URL stays
		// unchanged.
		System.setProperty("jdbc.url", url.replaceFirst("/[^/?]+\\?", "/" + EMPTY_DB + "?"));
		try {
			DemoMain.main(new String[] { "import", xml.getPath() });
		} finally {
			System.setProperty("jdbc.url", url);
			// Puts the URL back and hands this test's context to ApplicationContextUtils again, so
			// later tests run against the usual database.
			new ApplicationContextUtils().setApplicationContext(context);
		}
		c.setCatalog(EMPTY_DB);
		String[] report = row(c, "select t.NAME_, d.SID_, r.CATALOG_ID_ from T_RP_REPORT r join T_RP_TEMPLATE t on t.ID_ = r.TEMPLATE_ID_"
				+ " join T_RP_DATASOURCE d on d.ID_ = r.DATASOURCE_ID_ where r.NAME_ = ?", reportName);
		// Expects the template name, a datasource pointing at the <db>_data database, and the root
		// catalog id.
		assertEquals(Arrays.asList(ReportTest.template.getName(), System.getProperty("jdbc.url").replaceFirst(".*/([^?]*).*", "$1") + "_data",
				"00000000000000000000000000000000"), Arrays.asList(report));

		String[] adhoc = row(c, "select a.CONTENT_, s.ID_, p.ID_, s.CATALOG_ID_, (select count(*) from T_RP_DATASET_FIELD f where f.DATASET_ID_ = s.ID_)"
				+ " from T_RP_ADHOC a join T_RP_ADHOC_DATASET_REF x on x.ADHOC_ID_ = a.ID_ join T_RP_DATASET s on s.ID_ = x.DATASET_ID_"
				+ " join T_RP_DATASOURCE d on d.ID_ = s.DATASOURCE_ID_ join T_RP_DATASET_PARAM p on p.REF_ID_ = s.ID_ where a.NAME_ = ?", adhocName);
		// The imported dataset and parameter must have received ids other than the exported ones.
		assertFalse(adhoc[1].equals(datasetId) || adhoc[2].equals(paramId));
		// Both the query band input and the data grid attribute must name the new dataset id.
		assertTrue(adhoc[0].contains("<dataset>" + adhoc[1] + "</dataset>") && adhoc[0].contains("dataset=\"" + adhoc[1] + "\""));
		assertTrue(adhoc[0].contains("<paramId>" + adhoc[2] + "</paramId>"));
		assertEquals("00000000000000000000000000000000", adhoc[3]);
		assertEquals("3", adhoc[4]);
		c.createStatement().execute("drop database " + EMPTY_DB);
		c.close();
	}

	@Test
	public void recreateAddsCopiesSkipLeavesExistingRowsAloneOverwriteRestoresThem() throws Exception {
		// RECREATE stores a copy beside each existing row, so each name count goes from 1 to 2.
		importFile(export(), ImportEnum.RECREATE);
		assertEquals(2, count("from TRpReport where name = '" + reportName + "'"));
		assertEquals(2, count("from TRpAdhoc where name = '" + adhocName + "'"));
		assertEquals(2, count("from TRpDataset where name = '" + datasetName + "'"));

		TRpReport report = (TRpReport) dao().query(TRpReport.class, reportId);
		report.setRemark("changed");
		dao().update(report);
		// SKIP must keep the remark changed in the existing row.
		importFile(export(), ImportEnum.SKIP);
		assertEquals("changed", ((TRpReport) dao().query(TRpReport.class, report.getId())).getRemark());
		assertEquals(2, count("from TRpReport where name = '" + reportName + "'"));

		// OVERWRITE puts back the exported state, whose remark was null, and adds no third copy.
		importFile(export(), ImportEnum.OVERWRITE);
		assertNull(((TRpReport) dao().query(TRpReport.class, report.getId())).getRemark());
		assertEquals(2, count("from TRpAdhoc where name = '" + adhocName + "'"));
	}

	@Test
	public void aReportWhoseTemplateShowsAnHttpsImageIsExported() throws Exception {
		ReportTest.prepare();
		String name = unique("remote");
		String id = ReportTest.define(name, ReportTest.template("Remote", "https://www.example.com/logo.png").getId(), ReportTest.NONE).getString("id");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DemoContext.getDefault().exportCascade(out, Arrays.<Object> asList(dao().query(TRpReport.class, id)));
		assertTrue(out.toString("UTF-8").contains(name));
	}

	@Test
	public void aReportWhoseTemplateShowsAClasspathImageIsExported() throws Exception {
		ReportTest.prepare();
		String name = unique("classpath");
		String id = ReportTest.define(name, ReportTest.template("Classpath", "net/sf/jasperreports/view/images/jricon.GIF").getId(), ReportTest.NONE)
				.getString("id");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DemoContext.getDefault().exportCascade(out, Arrays.<Object> asList(dao().query(TRpReport.class, id)));
		assertTrue(out.toString("UTF-8").contains(name));
	}

	@Test
	public void anImageWhoseIdIsMissingIsFoundByItsName() throws Exception {
		TRpImage image = new TRpImage();
		// The name holds a literal backslash before .png, so lookup by name must not treat it as
		// an escape.
		image.setImageName(unique("logo") + "\\.png");
		image.setSuffix("png");
		image.setContent(Hibernate.createBlob(new byte[] { 1, 2 }));
		dao().save(image);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DemoContext.getDefault().exportCascade(out, Arrays.<Object> asList(dao().query(TRpImage.class, image.getId())));
		// Deleting the row means the target lacks its id. The second OVERWRITE must find the row
		// stored by the first one by its name, so exactly one row remains.
		dao().delete(image);
		importFile(out.toByteArray(), ImportEnum.OVERWRITE);
		importFile(out.toByteArray(), ImportEnum.OVERWRITE);
		assertEquals(1, dao().getHibernateTemplate().find("from TRpImage where imageName = ?", image.getImageName()).size());
	}

	@Test
	public void aFailingImportStoresNothingAndThrows() throws Exception {
		// Runs export() before counting so the dataset already exists.
		export();
		int datasets = count("from TRpDataset where name = '" + datasetName + "'");
		try {
			// Empties the links section (the (?s) flag lets .* span lines), so the import fails
			// partway. An unchanged dataset count shows nothing was kept. fail() throws an
			// AssertionError, which this catch does not take.
			importFile(new String(export(), "UTF-8").replaceAll("(?s)<links>.*</links>", "<links/>").getBytes("UTF-8"), ImportEnum.RECREATE);
			fail();
		} catch (RuntimeException e) {
			assertEquals(datasets, count("from TRpDataset where name = '" + datasetName + "'"));
		}
	}
}
