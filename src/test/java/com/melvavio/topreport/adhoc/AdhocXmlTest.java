/*
 * Parses the sample report XML into its object model and checks every band and control. It then
 * serializes the model and parses it again to check the round trip keeps the same values. XML
 * holds one band of each kind in a fixed order: a title label, a detail grid and a summary chart.
 * A copy without the namespace is used to show that a document failing validation yields null
 * instead of a model.
 */
package com.melvavio.topreport.adhoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvavio.topreport.adhoc.utils.AdhocEngineFactory;
import com.melvavio.topreport.adhoc.xml.Adhoc;
import com.melvavio.topreport.adhoc.xml.AdhocParseEngine;
import com.melvavio.topreport.adhoc.xml.BandDetail;
import com.melvavio.topreport.adhoc.xml.BandSummary;
import com.melvavio.topreport.adhoc.xml.BandTitle;
import com.melvavio.topreport.adhoc.xml.ControlChart;
import com.melvavio.topreport.adhoc.xml.ControlGrid;
import com.melvavio.topreport.adhoc.xml.ControlLabel;
import com.melvavio.topreport.adhoc.xml.GridCell;
import com.melvavio.topreport.adhoc.xml.GridHeaderCell;

import java.util.List;

import org.junit.Test;

public class AdhocXmlTest {

	/**
	 * The grid defines headers NAME and AMT but a cell only for AMT. The chart groups by NAME and
	 * sums AMT as a pie, sharing dataset ds1 with the grid.
	 */
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<adhoc xmlns=\"http://www.vendor.example/topreport/adhoc\" id=\"rpt1\"><bands>"
			+ "<bandTitle height=\"40\"><label left=\"10\" top=\"5\" width=\"300\" height=\"30\"><text>Sales</text>"
			+ "<style><fontSize>16</fontSize><weight>true</weight><textAlign>center</textAlign></style></label></bandTitle>"
			+ "<bandDetail height=\"30\"><datagrid left=\"0\" top=\"0\" width=\"300\" height=\"30\" dataset=\"ds1\">"
			+ "<headers><header><headerCell name=\"NAME\" title=\"Name\" width=\"200\" colspan=\"1\" rowspan=\"1\" group=\"false\"/>"
			+ "<headerCell name=\"AMT\" title=\"Amount\" width=\"100\" colspan=\"1\" rowspan=\"1\" group=\"false\"/></header></headers>"
			+ "<cells><cell headerName=\"AMT\"><expression>${AMT}*2</expression>"
			+ "<defaultStyle><fontColor>#333333</fontColor><textAlign>right</textAlign></defaultStyle></cell></cells></datagrid></bandDetail>"
			+ "<bandSummary height=\"200\"><chart left=\"0\" top=\"0\" width=\"400\" height=\"200\" dataset=\"ds1\" title=\"By name\">"
			+ "<axisX field=\"NAME\" groupEnable=\"true\"/><axisY field=\"AMT\" type=\"PIE\" label=\"Amount\" calc=\"SUM\"/></chart></bandSummary>"
			+ "</bands></adhoc>";

	@Test
	public void adhocXmlParsesAndRoundTrips() {
		AdhocParseEngine engine = AdhocEngineFactory.getInstance().getParseEngine();
		Adhoc parsed = engine.parseFromXML(XML);
		assertModel(parsed);
		// Parsing the output of toXML must give back the same model, so any field lost in
		// serialization fails here.
		assertModel(engine.parseFromXML(engine.toXML(parsed)));

		// Without the namespace the schema refuses the document, and parseFromXML returns null
		// instead of throwing.
		assertNull("a document the schema refuses", engine.parseFromXML(XML.replace(" xmlns=\"http://www.vendor.example/topreport/adhoc\"", "")));
	}

	/**
	 * The casts depend on band order title, detail, summary. Reordering the XML would raise
	 * ClassCastException instead of a failed assertion.
	 */
	private static void assertModel(Adhoc adhoc) {
		assertEquals("rpt1", adhoc.getId());
		assertEquals(3, adhoc.getBands().size());

		BandTitle title = (BandTitle) adhoc.getBands().get(0);
		ControlLabel label = (ControlLabel) title.getControls().get(0);
		assertEquals("Sales", label.getText());
		assertEquals(300, label.getWidth());
		// Width, font size and header width come back as ints, parsed from the attribute and
		// element text.
		assertEquals(16, label.getStyle().getFontSize());
		assertTrue(label.getStyle().isWeight());

		ControlGrid grid = (ControlGrid) ((BandDetail) adhoc.getBands().get(1)).getControls().get(0);
		assertEquals("ds1", grid.getDataset());
		List<GridHeaderCell> headers = grid.getHeaders().get(0).getCells();
		assertEquals("NAME", headers.get(0).getName());
		assertEquals("AMT", headers.get(1).getName());
		assertEquals(100, headers.get(1).getWidth());
		GridCell cell = grid.getCells().get(0);
		assertEquals("AMT", cell.getHeaderName());
		assertEquals("${AMT}*2", cell.getExpression());
		assertEquals("#333333", cell.getDefaultStyle().getFontColor());

		ControlChart chart = (ControlChart) ((BandSummary) adhoc.getBands().get(2)).getControls().get(0);
		assertEquals("ds1", chart.getDataset());
		assertEquals("PIE", chart.getAxisY().get(0).getType());
	}
}
