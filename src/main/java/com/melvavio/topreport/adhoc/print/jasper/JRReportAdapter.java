/*
 * Turns an Adhoc report design into JasperReports XML, compiles it in the constructor and keeps
 * the compiled JasperReport with three lookup maps that the fill step needs. While toJRXml walks
 * the design's bands and controls, it registers grid cell expressions under generated field names,
 * reference controls under generated parameter names and charts under generated keys, so the maps
 * and the compiled report share those names. Grid headers are rebuilt from column-unit positions
 * into a parent/child tree with pixel widths, written as static texts, and grid leaf cells become
 * detail text fields. Page width and height are derived from the widest control and the band
 * heights once every band is built.
 */
package com.melvavio.topreport.adhoc.print.jasper;

import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.adhoc.exception.AdhocException;
import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;
import com.melvavio.topreport.adhoc.print.expression.ExpressionEngine;
import com.melvavio.topreport.adhoc.service.ImageService;
import com.melvavio.topreport.adhoc.xml.AbstractBand;
import com.melvavio.topreport.adhoc.xml.AbstractControl;
import com.melvavio.topreport.adhoc.xml.Adhoc;
import com.melvavio.topreport.adhoc.xml.BandDetail;
import com.melvavio.topreport.adhoc.xml.BandPageFooter;
import com.melvavio.topreport.adhoc.xml.BandPageHeader;
import com.melvavio.topreport.adhoc.xml.BandQuery;
import com.melvavio.topreport.adhoc.xml.BandSummary;
import com.melvavio.topreport.adhoc.xml.BandTitle;
import com.melvavio.topreport.adhoc.xml.ControlChart;
import com.melvavio.topreport.adhoc.xml.ControlGrid;
import com.melvavio.topreport.adhoc.xml.ControlImage;
import com.melvavio.topreport.adhoc.xml.ControlLabel;
import com.melvavio.topreport.adhoc.xml.ControlRef;
import com.melvavio.topreport.adhoc.xml.ControlRichText;
import com.melvavio.topreport.adhoc.xml.ControlSum;
import com.melvavio.topreport.adhoc.xml.GridCell;
import com.melvavio.topreport.adhoc.xml.GridHeaderCell;
import com.melvavio.topreport.adhoc.xml.Style;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.entity.TRpImage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.dom.DOMElement;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Each instance does the whole conversion in its constructor; afterwards the getters return the
 * live maps filled during that conversion.
 */
public class JRReportAdapter implements Externalizable {

	/**
	 * Row height in report units for every grid header row and for the detail row; header rows are
	 * stacked at multiples of it.
	 */
	private static final int DEFAULT_FIELD_HEIGHT = 22;
	/**
	 * Smallest page width; a narrower design is widened to this value, the A4 width in points.
	 */
	private static final int WIDTH_A4 = 595;
	/**
	 * Used as all four page margins and, parsed as an int, as the left offset of grid headers,
	 * grid cells and the grid line.
	 */
	private static final String MARGIN_STR = "10";
	private static final Log log = LogFactory.getLog(JRReportAdapter.class);

	/**
	 * Set by the constructor, which throws instead of leaving it unset.
	 */
	private JasperReport jasperReport;

	private Adhoc adhoc;

	/**
	 * Maps each generated grid field name (field0, field1, ...) to its cell's expression; the
	 * JRXML declares each name as a String field, so values filled in must use the same keys.
	 */
	private Map<String, ExpressionEngine<Object>> fieldMap = new HashMap<String, ExpressionEngine<Object>>();
	/**
	 * Maps each random parameter name created for a reference control to its content expression;
	 * the same name is declared as a String parameter and read through $P{...}.
	 */
	private Map<String, ExpressionEngine<Object>> sysRefMap = new HashMap<String, ExpressionEngine<Object>>();
	/**
	 * Maps each random chart key to its chart; the key starts the PNG file name that the chart's
	 * image expression reads.
	 */
	private Map<String, ControlChart> chartMap = new HashMap<String, ControlChart>();

	public Map<String, ControlChart> getChartMap() {
		return chartMap;
	}

	public Map<String, ExpressionEngine<Object>> getSysRefMap() {
		return sysRefMap;
	}

	/**
	 * Order matters: adhoc must be set before toJRXml runs, because the conversion reads it and
	 * fills the three maps as a side effect. Any AdhocException, including the ones raised in this
	 * constructor, reaches the caller wrapped in an AdhocRuntimeException.
	 */
	public JRReportAdapter(Adhoc adhoc) {
		this.adhoc = adhoc;
		String xml = null;
		try {
			xml = toJRXml();
			if (xml == null) {
				if (log.isErrorEnabled()) {
					log.error("cannot convert adhoc to jrxml ERROR.");
				}
				throw new AdhocException("cannot convert adhoc to jrxml ERROR.");
			}
			InputStream in = null;
			try {
				in = new BufferedInputStream(new ByteArrayInputStream(xml.getBytes("gbk")));
				jasperReport = JasperCompileManager.compileReport(in);
			} catch (UnsupportedEncodingException e) {
				if (log.isErrorEnabled()) {
					log.error("unsupported encoding:", e);
				}
				throw new AdhocException(e);
			} catch (JRException e) {
				if (log.isErrorEnabled()) {
					log.error("convert adhoc to jasper report ERROR:", e);
				}
				throw new AdhocException("convert adhoc to jasper report ERROR:", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						throw new AdhocException(e);
					}
				}
			}
		} catch (AdhocException e1) {
			throw new AdhocRuntimeException(e1);
		}
	}

	public Map<String, ExpressionEngine<Object>> getFieldMap() {
		return this.fieldMap;
	}

	public JasperReport getJasperReport() throws AdhocException {
		return jasperReport;
	}

	private void appendReportElement(Element parent, AbstractControl ctrl) {
		appendReportElement(parent, ctrl, null, null);
	}

	/**
	 * Uses the control's own position and size, passed through the identity conversions below.
	 */
	private void appendReportElement(Element parent, AbstractControl ctrl, String bgColor, String forecolor) {
		appendReportElement(parent, ctrl.getLeft(), ctrl.getTop(), ctrl.getWidth(), ctrl.getHeight(), bgColor, forecolor);
	}

	/**
	 * Accepts a '#' colour, returned as given after stripping, or a functional form such as
	 * rgb(...) or rgba(...). Precondition: the value is not blank; callers only call it after
	 * StringUtils.isNotBlank, since a null would fail at startsWith.
	 */
	private String convertColor(String color) {
		String value = StringUtils.strip(color);
		String result = null;
		if (!value.startsWith("#")) {
			// Any value starting with trans, in any letter case, is written as white.
			if (value.toLowerCase().startsWith("trans")) {
				return "#FFFFFF";
			}
			// Only the text between the first '(' and the first ')' is parsed, so the function
			// name itself is ignored.
			int from = value.indexOf("(");
			int to = value.indexOf(")");
			value = value.substring(from + 1, to);
			String[] arr = value.split(",");
			StringBuffer sb = new StringBuffer(7);
			sb.append("#");
			// A fourth component equal to zero means fully transparent, which is also mapped to
			// white.
			if (arr.length == 4 && Double.valueOf(StringUtils.strip(arr[3])).doubleValue() == 0) {
				return "#FFFFFF";
			}
			// Worked example: rgb(255, 8, 0) gives components 255, 8 and 0, hex ff, 8 and 0;
			// single digits get a leading zero, so the result is #ff0800 in lower case.
			for (int i = 0; i < 3; i++) {
				int rgb = Integer.valueOf(StringUtils.strip(arr[i]));
				String hex = Integer.toHexString(rgb);
				if (hex.length() < 2) {
					sb.append("0");
				}
				sb.append(hex);
			}
			result = sb.toString();
		} else {
			result = value;
		}
		return result;
	}

	/**
	 * Every element gets positionType Float, so it moves down when stretching elements above it
	 * grow. Mode Opaque is set only together with a background colour; without one the element
	 * keeps the default mode.
	 */
	private void appendReportElement(Element parent, int x, int y, int width, int height, String bgColor, String forecolor) {
		Element reportElement = parent.addElement("reportElement");
		reportElement.addAttribute("x", String.valueOf(convertPosition(x)));
		reportElement.addAttribute("y", String.valueOf(convertPosition(y)));
		reportElement.addAttribute("width", String.valueOf(convertLength(width)));
		reportElement.addAttribute("height", String.valueOf(convertLength(height)));
		reportElement.addAttribute("positionType", "Float");
		if (StringUtils.isNotBlank(bgColor)) {
			reportElement.addAttribute("mode", "Opaque");
			reportElement.addAttribute("backcolor", convertColor(bgColor));
		}
		if (StringUtils.isNotBlank(forecolor)) {
			reportElement.addAttribute("forecolor", convertColor(forecolor));
		}
	}

	/**
	 * Every text is vertically centred and uses SansSerif, and for PDF the embedded STSong-Light
	 * font with the UniGB-UCS2-H encoding.
	 */
	private void appendTextElement(Element parent, Style style) {
		Element textElement = parent.addElement("textElement");
		textElement.addAttribute("verticalAlignment", "Middle");
		Element font = textElement.addElement("font");
		font.addAttribute("fontName", "SansSerif");
		// Sizes below 12 are raised to 12 by convertFontSize.
		int fontSize = convertFontSize(style.getFontSize());
		font.addAttribute("size", String.valueOf(fontSize));
		font.addAttribute("isBold", String.valueOf(style.isWeight()));
		font.addAttribute("pdfFontName", "STSong-Light");
		font.addAttribute("pdfEncoding", "UniGB-UCS2-H");
		font.addAttribute("isPdfEmbedded", "true");
		// Only center and right produce an attribute, capitalised to Center or Right; left and any
		// other value keep the JasperReports default alignment.
		if ("center".equalsIgnoreCase(style.getTextAlign()) || "right".equalsIgnoreCase(style.getTextAlign())) {
			textElement.addAttribute("textAlignment", StringUtils.capitalize(style.getTextAlign().toLowerCase()));
		}
	}

	/**
	 * Identity mapping: design widths are used directly as report units, and convertPosition below
	 * does the same for positions.
	 */
	private int convertLength(int len) {
		return len;
	}

	private int convertPosition(int pos) {
		return pos;
	}

	private int convertFontSize(int fontSize) {
		return Math.max(12, fontSize);
	}

	/**
	 * Builds a detached parameter element that toJRXml adds to the root later; returns null for a
	 * blank name, defaults the class to java.lang.String and writes a default value expression
	 * only when one is given.
	 */
	private Element createParameter(String name, String type, String defaultExpr) {
		Element param = null;
		if (StringUtils.isNotBlank(name)) {
			param = new DOMElement("parameter");
			param.addAttribute("name", name);
			param.addAttribute("class", StringUtils.isBlank(type) ? "java.lang.String" : type);
			if (StringUtils.isNotBlank(defaultExpr)) {
				Element defaultValue = param.addElement("defaultValueExpression");
				defaultValue.addCDATA(defaultExpr);
			}
		}
		return param;
	}

	private Element createParameter(String name) {
		return createParameter(name, null, null);
	}

	/**
	 * Depth-first walk of one header subtree that appends its leaves to gridCellList from left to
	 * right, which becomes the column order of the detail row. A leaf whose name has no entry in
	 * cellMap is skipped, so that column gets no text field; each added cell takes the width of
	 * its header leaf.
	 */
	private void cycleAdd(List<ExtendGridCell> gridCellList, ExtendGridHeaderCell egc,
			Map<String, GridCell> cellMap) {
		if (!CollectionUtils.isEmpty(egc.getChildren())) {
			for (ExtendGridHeaderCell dgcChild : egc.getChildren()) {
				cycleAdd(gridCellList, dgcChild, cellMap);
			}
		} else {
			// translate grid header cell to grid cell.
			if (cellMap.get(egc.getName()) != null) {
				ExtendGridCell cell = new ExtendGridCell(cellMap.get(egc.getName()));
				cell.setWidth(egc.getWidth());
				gridCellList.add(cell);
			}
		}
	}

	/**
	 * Builds the document in one pass over the bands, collecting parameters, fields and bands in
	 * separate lists and adding them to the root only at the end, because JRXML expects parameters
	 * before fields and fields before bands. The running fieldIndex keeps grid field names unique
	 * across every grid in the report.
	 */
	private String toJRXml() throws AdhocException {
		int pageWidth = 0;
		// for match different field element
		int fieldIndex = 0;
		if (adhoc == null) {
			throw new AdhocException("adhoc is null.");
		}
		Document doc = DocumentHelper.createDocument();
		doc.setXMLEncoding("UTF-8");
		doc.addComment(new StringBuilder("create at ").append(DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss")).toString());
		Element root = doc.addElement("jasperReport");
		Namespace xsiNamespace = new Namespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		QName schemaLocation = new QName("schemaLocation", xsiNamespace);
		String sl = "http://jasperreports.sourceforge.net/jasperreports http://jasperreports.sourceforge.net/xsd/jasperreport.xsd";
		String placeHolderStr = "xmlnsPlaceHolder";
		// The default namespace is written under a placeholder attribute name and turned into
		// xmlns by the replaceOnce at the end, once the document is text.
		root.addAttribute(placeHolderStr, "http://jasperreports.sourceforge.net/jasperreports");
		root.addAttribute(schemaLocation, sl);
		root.addAttribute("name", adhoc.getId());
		// Expressions written below, such as the grid null check and the chart file name, are
		// therefore Groovy.
		root.addAttribute("language", "groovy");
		root.addAttribute("leftMargin", MARGIN_STR);
		root.addAttribute("rightMargin", MARGIN_STR);
		root.addAttribute("topMargin", MARGIN_STR);
		root.addAttribute("bottomMargin", MARGIN_STR);
		// A HashMap is used, so the order of these designer properties in the output is not fixed.
		Map<String, String> tmpPropertyMap = new HashMap<String, String>();
		tmpPropertyMap.put("ireport.zoom", "1.0");
		tmpPropertyMap.put("ireport.x", "0");
		tmpPropertyMap.put("ireport.y", "0");
		Iterator<Map.Entry<String, String>> it = tmpPropertyMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			Element property = root.addElement("property");
			property.addAttribute("name", entry.getKey());
			property.addAttribute("value", entry.getValue());
		}
		List<Element> paramList = new ArrayList<Element>();
		List<Element> fieldElement = new ArrayList<Element>();
		List<Element> bands = new ArrayList<Element>();
		// Sums the heights of title, page header, page footer and summary bands; detail bands are
		// not counted. The sum is a lower bound for the page height.
		int allBandHeight = 0;
		if (adhoc.getBands() != null) {
			// Holds the column header band made for the latest detail band; a grid writes its
			// header rows into it.
			Element colBand = null;
			for (AbstractBand adhocBand : adhoc.getBands()) {
				Element bandParent = null;
				Element band = null;
				if (adhocBand instanceof BandTitle) {
					bandParent = new DOMElement("title");
					band = bandParent.addElement("band");
					allBandHeight += adhocBand.getHeight();
				} else if (adhocBand instanceof BandDetail) {
					// Each detail band is preceded by a column header band, added to bands first
					// so the header comes before the detail in the output.
					Element bandColumnHeader = new DOMElement("columnHeader");
					colBand = bandColumnHeader.addElement("band");
					colBand.addAttribute("splitType", "Stretch");
					bands.add(bandColumnHeader);
					bandParent = new DOMElement("detail");
					band = bandParent.addElement("band");
				} else if (adhocBand instanceof BandQuery) {

				} else if (adhocBand instanceof BandPageHeader) {
					bandParent = new DOMElement("pageHeader");
					band = bandParent.addElement("band");
					allBandHeight += adhocBand.getHeight();
				} else if (adhocBand instanceof BandPageFooter) {
					bandParent = new DOMElement("pageFooter");
					band = bandParent.addElement("band");
					allBandHeight += adhocBand.getHeight();
				} else if (adhocBand instanceof BandSummary) {
					bandParent = new DOMElement("summary");
					band = bandParent.addElement("band");
					allBandHeight += adhocBand.getHeight();
				}
				// Query bands and other band types leave bandParent and band null, so they add
				// nothing to the report.
				if (bandParent != null) {
					bands.add(bandParent);
				}

				if (band != null) {
					// A grid in this band later replaces this height with its own row height.
					band.addAttribute("height", String.valueOf(adhocBand.getHeight()));
					band.addAttribute("splitType", "Stretch");
					if (adhocBand.getControls() != null) {
						for (AbstractControl control : adhocBand.getControls()) {

							// pageWidth tracks the right-most edge of any control; grids widen it
							// again below from their computed width.
							int rightPos = convertPosition(control.getLeft()) + convertLength(control.getWidth());
							if (rightPos > pageWidth) {
								pageWidth = rightPos;
							}
							if (control instanceof ControlLabel) {
								ControlLabel ctrl = (ControlLabel) control;

								Element element = band.addElement("staticText");
								appendReportElement(element, ctrl, ctrl.getStyle().getBgColor(), ctrl.getStyle().getFontColor());

								appendTextElement(element, ctrl.getStyle());
								Element text = element.addElement("text");
								text.addCDATA(StringUtils.strip(ctrl.getText()));

							} else if (control instanceof ControlGrid) {
								ControlGrid ctrl = (ControlGrid) control;

								// cell name and cell map for search
								Map<String, GridCell> cellMap = new HashMap<String, GridCell>();
								// Grid cells are looked up by the name of their header; a later
								// cell with the same header name replaces an earlier one.
								for (GridCell tmpCell : ctrl.getCells()) {
									cellMap.put(tmpCell.getHeaderName(), tmpCell);
								}

								// First pass: every header cell gets x in column units within its
								// row and y equal to its row index. A group advances the next cell
								// by its colspan, any other cell by one, so row [A, G colspan 2,
								// B] gets x 0, 1 and 3.
								List<List<ExtendGridHeaderCell>> extHeaders = new ArrayList<List<ExtendGridHeaderCell>>();
								for (int i = 0; i < ctrl.getHeaders().size(); i++) {
									List<GridHeaderCell> headCellList = ctrl.getHeaders().get(i).getCells();
									List<ExtendGridHeaderCell> extCellList = new ArrayList<ExtendGridHeaderCell>();
									for (int j = 0; j < headCellList.size(); j++) {
										GridHeaderCell currentCell = headCellList.get(j);
										ExtendGridHeaderCell extCell = new ExtendGridHeaderCell(currentCell);
										if (j - 1 > -1) {
											ExtendGridHeaderCell preExt = extCellList.get(j - 1);
											extCell.setX(preExt.getX() + (preExt.isGroup() ? preExt.getColspan() : 1));
										} else {
											extCell.setX(j);
										}
										extCell.setY(i);
										extCellList.add(extCell);
									}
									extHeaders.add(extCellList);
								}
								// Second pass: children of group cells are expected in the next
								// row in order. indexId walks that row across all groups of the
								// current row, and colspanCount offsets each child from its
								// group's x, a nested group consuming its own colspan. For row0
								// [A, G colspan 2] and row1 [C, D], C gets x 1 and D gets x 2.
								for (int i = 0; i < ctrl.getHeaders().size(); i++) {
									List<GridHeaderCell> headCellList = ctrl.getHeaders().get(i).getCells();

									int colspanCount = 0;
									int indexId = 0;
									for (int j = 0; j < headCellList.size(); j++) {
										GridHeaderCell currentCell = headCellList.get(j);
										if (currentCell.isGroup()) {
											colspanCount = 0;
											for (int k = 0; k < currentCell.getColspan(); ) {
												List<ExtendGridHeaderCell> next = extHeaders.get(i + 1);
												ExtendGridHeaderCell childCell = next.get(indexId);
												childCell.setX(extHeaders.get(i).get(j).getX() + colspanCount);
												if (!childCell.isGroup()) {
													k++;
													indexId++;
													colspanCount++;
												} else {
													// 如果下一层是 group 时 指定起始位置
													k += childCell.getColspan();
													indexId++;
													colspanCount += childCell.getColspan();
												}
											}
										}
									}
								}
								//---------------------------------------------------------------------
								int groupColspanCount = 0;
								// Third pass links each group to the next-row cells whose x lies
								// in [group x, group x + colspan). dept records the child's
								// 1-based position under that parent, so the first child has dept
								// 1.
								for (int i = 0; i < extHeaders.size() - 1; i++) {
									List<ExtendGridHeaderCell> rowCells = extHeaders.get(i);
									List<ExtendGridHeaderCell> nextRowCells = extHeaders.get(i + 1);
									groupColspanCount = 0;
									for (ExtendGridHeaderCell groupCell : rowCells) {
										if (groupCell.isGroup()) {

											groupColspanCount = groupCell.getColspan();

											int dept = 0;
											for (ExtendGridHeaderCell childCell : nextRowCells) {

												if (childCell.getX() >= groupCell.getX() && childCell.getX() < (groupCell.getX() + groupColspanCount)) {
													groupCell.getChildren().add(childCell);
													childCell.setParent(groupCell);
													dept++;
													childCell.setDept(dept);
												}
											}
										}
									}
								}

								//---------------------------------------------------------------------
								for (int i = extHeaders.size() - 1; i > -1; i--) {
									// Fourth pass, from the last row upward so nested groups are
									// summed before their parents: a group's width becomes the sum
									// of its children's widths. With A 80, C 50 and D 70, G
									// becomes 120.
									for (ExtendGridHeaderCell cell : extHeaders.get(i)) {
										if (cell.isGroup()) {
											int allwidth = 0;
											for (ExtendGridHeaderCell ch : cell.getChildren()) {
												allwidth += ch.getWidth();
											}
											cell.setWidth(allwidth);
										}
									}
								}

								// first child starts at its parent's x, the others follow their left neighbour
								for (int i = 0; i < extHeaders.size(); i++) {
									// Fifth pass replaces column units with pixel offsets; in the
									// first row, the first cell keeps x 0 and each next one starts
									// at its left neighbour's right edge. Continuing the example,
									// A is at 0, G at 80, C at 80 and D at 130.
									for (int j = 0; j < extHeaders.get(i).size(); j++) {
										ExtendGridHeaderCell cell = extHeaders.get(i).get(j);
										if (i > 0) {
											if (cell.getDept() == 1) {
												cell.setX(cell.getParent().getX());
											} else {
												ExtendGridHeaderCell leftCell = extHeaders.get(i).get(j - 1);
												cell.setX(leftCell.getX() + leftCell.getWidth());
											}
										} else {
											if (j > 0) {
												ExtendGridHeaderCell leftCell = extHeaders.get(i).get(j - 1);
												cell.setX(leftCell.getX() + leftCell.getWidth());
											}
										}


									}
								}

								// x is the left edge of the next detail text field; it starts at
								// the margin and after the loop is the right edge of the last
								// column.
								int x = Integer.valueOf(MARGIN_STR);
								// With the grid line setting on, the detail band grows by 4 so
								// cells start at y 1 and a one-unit line fits at y 24 below them;
								// this replaces the height written from the band.
								boolean isShowLine = ReportConfigUtils.getConfiguration().getBoolean("adhoc.print.grid.showline");
								if (isShowLine) {
									band.addAttribute("height", String.valueOf(DEFAULT_FIELD_HEIGHT + 4));
								} else {
									band.addAttribute("height", String.valueOf(DEFAULT_FIELD_HEIGHT));
								}
								// design header --------------------------------
								int headerHeight = DEFAULT_FIELD_HEIGHT * extHeaders.size();
								// One 22-unit row per header level, so two levels give a 44-unit
								// column header.
								colBand.addAttribute("height", String.valueOf(headerHeight));
								// header name append element
								for (List<ExtendGridHeaderCell> rowCells : extHeaders) {
									for (ExtendGridHeaderCell egc : rowCells) {
										Element jHeader = colBand.addElement("staticText");
										// Header cells are shifted right by the margin, stacked by
										// row index, and drawn 2 units narrower and shorter than
										// their slot so neighbours show a gap on the grey
										// background; G from the example lands at x 90 with width
										// 118.
										appendReportElement(jHeader, egc.getX() + Integer.valueOf(MARGIN_STR), egc.getY() * DEFAULT_FIELD_HEIGHT, egc.getWidth() - 2, egc.getHeight() * DEFAULT_FIELD_HEIGHT - 2, "#CCCCCC", null);
										Style sty = new Style();
										sty.setTextAlign("center");
										appendTextElement(jHeader, sty);
										Element jhText = jHeader.addElement("text");
										jhText.addCDATA(StringUtils.strip(egc.getTitle()));
									}
								}
								// convert grid header cell to grid cell and append textField to design ----
								List<ExtendGridCell> gridCellList = new ArrayList<ExtendGridCell>();
								// Starting from every first-row cell yields all leaf columns in
								// left-to-right order.
								for (ExtendGridHeaderCell egc : extHeaders.get(0)) {
									// translate grid header cell to grid cell.
									cycleAdd(gridCellList, egc, cellMap);
								}
								for (ExtendGridCell cell : gridCellList) {
									Element element = band.addElement("textField");
									// Each column sits at the running x and is 2 units narrower
									// than its header leaf, matching the header gap.
									appendReportElement(element, x, isShowLine ? 1 : 0, cell.getWidth() - 2, DEFAULT_FIELD_HEIGHT,
											cell.getDefaultStyle().getBgColor(), cell.getDefaultStyle().getFontColor());
									x += cell.getWidth();
									if (ctrl.isForceGlobalSetting()) {
										cell.getDefaultStyle().setBgColor(ctrl.getRowBgColor());
										cell.getDefaultStyle().setFontColor(ctrl.getRowColor());
										cell.getDefaultStyle().setTextAlign(ctrl.getCellAlign());
									}
									cell.getDefaultStyle().setTextAlign("center");
									appendTextElement(element, cell.getDefaultStyle());
									Element textFieldExpression = element.addElement("textFieldExpression");
									// search grid data
									ExpressionEngine<Object> expressionEngine = new ExpressionEngine<Object>(StringUtils.strip(cell.getExpression()));
									// put the expression into field map
									String newField = new StringBuilder("field").append(String.valueOf(fieldIndex++)).toString();
									// Each column gets a fresh name from fieldIndex, and its
									// expression engine is stored under that name for the fill
									// step.
									fieldMap.put(newField, expressionEngine);
									// append field
									Element tmpFieldElement = new DOMElement("field");
									tmpFieldElement.addAttribute("name", newField);
									tmpFieldElement.addAttribute("class", "java.lang.String");
									fieldElement.add(tmpFieldElement);
									// The generated expression prefixes two spaces and shows an
									// empty string for a null field, e.g. "
									// "+($F{field0}==null?"":$F{field0}).
									textFieldExpression.addCDATA(new StringBuilder("\"  \"+($F{").append(newField).append("}==null?\"\":$F{").append(newField).append("})").toString());
								}
								if (isShowLine) {
									Element gridLine = band.addElement("line");
									Element gridLineReportElement = gridLine.addElement("reportElement");
									gridLineReportElement.addAttribute("x", MARGIN_STR);
									gridLineReportElement.addAttribute("y", String.valueOf(DEFAULT_FIELD_HEIGHT + 2));
									// The line runs from the margin to 2 units short of the last
									// column's right edge: with widths 80, 50 and 70, x ends at
									// 210 and the line is 198 wide.
									gridLineReportElement.addAttribute("width", String.valueOf(x - 2 - Integer.valueOf(MARGIN_STR).intValue()));
									gridLineReportElement.addAttribute("height", "1");
								}
								// The grid's right edge plus a right margin widens the page: x 210
								// gives a page width of 220 when nothing wider exists.
								if(x > pageWidth) {
									pageWidth = x + Integer.valueOf(MARGIN_STR).intValue();
								}
							} else if (control instanceof ControlChart) {
								ControlChart ctrl = (ControlChart) control;
								Element element = band.addElement("image");
								appendReportElement(element, ctrl);

								// The random key links this image to chartMap; the expression is
								// evaluated at fill time, so the chart PNG must exist at TMP_DIR
								// followed by the key, an underscore, the filling thread's id and
								// .png.
								String key = UUID.randomUUID().toString();
								// image file name carries the id of the rendering thread
								Element imageExpression = element.addElement("imageExpression");
								StringBuffer imgExpSb = new StringBuffer("\"");
								imgExpSb.append(ReportConfigUtils.TMP_DIR).append(key);
								imgExpSb.append("_\"+java.lang.String.valueOf(java.lang.Thread.currentThread().getId())+\".png\"");

								imageExpression.addCDATA(imgExpSb.toString());
								chartMap.put(key, ctrl);

							} else if (control instanceof ControlRef) {
								ControlRef ctrl = (ControlRef) control;
								Element element = band.addElement("textField");
								appendReportElement(element, ctrl, ctrl.getStyle().getBgColor(), ctrl.getStyle().getFontColor());
								appendTextElement(element, ctrl.getStyle());
								Element textFieldExpression = element.addElement("textFieldExpression");
								// A random UUID names the parameter, so each reference control
								// gets its own parameter even when contents are equal; the text
								// shows whatever value is passed under that name when filling.
								String tmpSys = UUID.randomUUID().toString();
								// put the expression into parameter map
								ExpressionEngine<Object> ee = new ExpressionEngine<Object>(ctrl.getContent());
								sysRefMap.put(tmpSys, ee);
								textFieldExpression.addCDATA(new StringBuilder("$P{").append(tmpSys).append("}").toString());
								paramList.add(createParameter(tmpSys));

							} else if (control instanceof ControlRichText) {
								ControlRichText ctrl = (ControlRichText) control;
								// use html
								Element element = band.addElement("componentElement");
								// common prop
								Element re = element.addElement("reportElement");
								// Unlike other controls, the position is written raw, with no
								// conversion, Float positioning or colours.
								re.addAttribute("x", String.valueOf(ctrl.getLeft()));
								re.addAttribute("y", String.valueOf(ctrl.getTop()));
								re.addAttribute("width", String.valueOf(ctrl.getWidth()));
								re.addAttribute("height", String.valueOf(ctrl.getHeight()));

								// html source
								Namespace ns = new Namespace("hc", "http://jasperreports.sourceforge.net/htmlcomponent");
								String xsi = "http://jasperreports.sourceforge.net/htmlcomponent http://jasperreports.sourceforge.net/xsd/htmlcomponent.xsd";
								// The html element lives in the htmlcomponent namespace; its
								// schema location is added as a literal xsi:schemaLocation
								// attribute name.
								Element hcHtml = element.addElement(new QName("html", ns));
								hcHtml.addAttribute("xsi:schemaLocation", xsi);
								hcHtml.addAttribute("scaleType", "RetainShape");
								hcHtml.addAttribute("horizontalAlign", "Left");
								hcHtml.addAttribute("verticalAlign", "Middle");
								Element hcHtmlContent = hcHtml.addElement(new QName("htmlContentExpression", ns));
								String htmlSource = ctrl.getHtmlSource();
								// Each line is stripped and escaped for a Groovy double-quoted
								// string: backslash, quote and dollar get a backslash, so <b
								// class="a">$5</b> becomes <b class=\"a\">\$5</b> and $ cannot
								// start interpolation. Lines are joined without separators, so
								// whitespace around line breaks disappears.
								String[] strArr = StringUtils.split(htmlSource, "\n");
								StringBuffer sb = new StringBuffer();
								for (String s : strArr) {
									sb.append(StringUtils.strip(StringUtils.replaceEach(s, new String[] { "\\", "\"", "$" }, new String[] { "\\\\", "\\\"", "\\$" })));
								}
								hcHtmlContent.addCDATA(new StringBuilder("\"").append(sb.toString()).append("\"").toString());
							} else if (control instanceof ControlImage) {
								ControlImage ctrl = (ControlImage) control;
								// An image without a location is skipped entirely and produces no
								// element.
								if (StringUtils.isBlank(ctrl.getLocation())) {
									continue;
								}
								Element element = band.addElement("image");
								appendReportElement(element, ctrl);
								String imgFetchType = ctrl.getFetchType();
								String imgLocation = "";
								// Only attached images resolve to a file; for any other fetch type
								// imgLocation stays empty and the expression is an empty string
								// literal.
								if (StringUtils.equalsIgnoreCase(imgFetchType, ControlImage.ATTACH)) {
									String imgId = StringUtils.strip(ctrl.getLocation());
									// The temporary directory acts as a cache: a file whose name
									// starts with the image id is reused, and only when none
									// exists is the image loaded through the ImageService bean and
									// written as id.suffix.
									String[] imgFiles = new File(ReportConfigUtils.TMP_DIR)
											.list(FileFilterUtils.prefixFileFilter(imgId));
									if (imgFiles.length < 1) {
										ImageService service = (ImageService) ApplicationContextUtils
												.getBean("topreport.ImageService");
										InputStream imgIn = null;
										OutputStream imgOut = null;
										try {
											TRpImage img = service.load(imgId);
											if (img == null) {
												throw new AdhocException("no such TRpImage entity.");
											}
											imgIn = img.getContent().getBinaryStream();
											imgLocation = new StringBuilder(String.valueOf(ReportConfigUtils.TMP_DIR)).append(imgId)
													.append(".").append(img.getSuffix()).toString();
											File imgFile = new File(imgLocation);
											imgFile.createNewFile();
											imgOut = new BufferedOutputStream(new FileOutputStream(imgFile));
											IOUtils.copy(imgIn, imgOut);
										} catch (Exception e) {
											// Every failure in loading or copying, including a
											// missing entity, is logged and rethrown with the
											// image id.
											if (log.isErrorEnabled()) {
												log.error(new StringBuilder("cannot find image which id is ")
														.append(imgId).toString(), e);
											}
											throw new AdhocException(new StringBuilder(
													"cannot find image which id is ").append(imgId).toString(), e);
										} finally {
											if (imgIn != null) {
												try {
													imgIn.close();
												} catch (IOException e) {
													throw new AdhocException(e);
												}
											}
											if (imgOut != null) {
												try {
													imgOut.close();
												} catch (IOException e) {
													throw new AdhocException(e);
												}
											}
										}
									} else {
										// With several matches, the first name the directory
										// listing returns is used.
										imgLocation = new StringBuilder(String.valueOf(ReportConfigUtils.TMP_DIR)).append(imgFiles[0])
												.toString();
									}
								}
								Element imageExpression = element.addElement("imageExpression");
								imageExpression.addCDATA(new StringBuilder("\"").append(imgLocation).append("\"")
										.toString());
							} else if (control instanceof ControlSum) {
							}
						}
					}
				}
			}
		}
		for (Element param : paramList) {
			root.add(param);
		}
		for (Element field : fieldElement) {
			root.add(field);
		}
		for (Element band : bands) {
			root.add(band);
		}
		// Pages are never narrower than A4; the height is 1.4 times the width, rounded, unless the
		// fixed bands need more, so a width of 595 gives 833.
		if (pageWidth < WIDTH_A4) {
			pageWidth = WIDTH_A4;
		}
		root.addAttribute("pageWidth", String.valueOf(pageWidth));
		root.addAttribute("pageHeight", String.valueOf(Math.max(Math.round(pageWidth * 1.4f), allBandHeight)));

		// The column width is the page width less 60, e.g. 535 for an A4-wide page.
		root.addAttribute("columnWidth", String.valueOf(pageWidth - 60));

		String result = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLWriter writer = null;
		try {
			// Pretty-printed GBK output; the string is decoded as GBK too, and the constructor
			// encodes it back to GBK bytes.
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("gbk");
			writer = new XMLWriter(out, format);
			writer.write(doc);
		} catch (UnsupportedEncodingException e) {
			if (log.isErrorEnabled()) {
				log.error("unsupported encoding:", e);
			}
			throw new AdhocException(e);
		} catch (IOException e) {
			if (log.isErrorEnabled()) {
				log.error("write xml ERROR:", e);
			}
			throw new AdhocException(e);
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				throw new AdhocException(e);
			}
		}
		try {
			result = out.toString("gbk");
			out.close();
		} catch (IOException e) {
			throw new AdhocException(e);
		}
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder("convert adhoc to jrxml success:\n").append(result).toString());
		}
		// Runs after the debug log, so the logged text still shows the placeholder; replaceOnce
		// renames only the first occurrence, which is the root's attribute.
		result = StringUtils.replaceOnce(result, placeHolderStr, "xmlns");
		return result;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

	}
}
