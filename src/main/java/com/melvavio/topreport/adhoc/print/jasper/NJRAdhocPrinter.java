/*
 * Prints an ad hoc report through JasperReports. The constructor takes the compiled report adapter
 * from a cache and maps every dataset used by detail-band grids and summary-band charts to a
 * DatasetAdapter. fill() builds an iterator data source per dataset: those not feeding the grid
 * are drained by chart jobs in the report thread pool, each with a ChartHandler that builds chart
 * adapters bound to PNG files named from the chart key and thread id, and the grid's data source
 * is handed to Jasper. print() fills, exports, then deletes those PNGs using the threadId field
 * that fill() sets.
 */
package com.melvavio.topreport.adhoc.print.jasper;

import com.melvavio.topreport.adhoc.cache.model.JasperReportAdapterCache;
import com.melvavio.topreport.adhoc.data.DatasetAdapter;
import com.melvavio.topreport.adhoc.data.DatasetAdapterUtils;
import com.melvavio.topreport.adhoc.exception.AdhocException;
import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;
import com.melvavio.topreport.adhoc.print.AdhocPrinter;
import com.melvavio.topreport.adhoc.print.PrinterEnum;
import com.melvavio.topreport.adhoc.print.expression.ExpressionEngine;
import com.melvavio.topreport.adhoc.print.jasper.chart.ChartDataAdapter;
import com.melvavio.topreport.adhoc.print.jasper.chart.impl.AreaChartDataAdapter;
import com.melvavio.topreport.adhoc.print.jasper.chart.impl.ColumnChartDataAdapter;
import com.melvavio.topreport.adhoc.print.jasper.chart.impl.LineChartDataAdapter;
import com.melvavio.topreport.adhoc.print.jasper.chart.impl.PieChartDataAdapter;
import com.melvavio.topreport.adhoc.print.jasper.record.JRARecord;
import com.melvavio.topreport.adhoc.xml.AbstractBand;
import com.melvavio.topreport.adhoc.xml.AbstractControl;
import com.melvavio.topreport.adhoc.xml.Adhoc;
import com.melvavio.topreport.adhoc.xml.BandDetail;
import com.melvavio.topreport.adhoc.xml.BandSummary;
import com.melvavio.topreport.adhoc.xml.ChartAxisY;
import com.melvavio.topreport.adhoc.xml.ControlChart;
import com.melvavio.topreport.adhoc.xml.ControlGrid;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.ReportParamUtils;
import com.melvavio.topreport.common.ReportThreadPool;
import com.melvavio.topreport.common.jasper.JasperUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRProperties;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public  class NJRAdhocPrinter implements AdhocPrinter {
 
	private final static transient Log log = LogFactory
			.getLog(NJRAdhocPrinter.class);

	static{
		// Registers the HTML element and component extension registry factories globally when the
		// class loads, before any report is filled.
		JRProperties.setProperty("net.sf.jasperreports.extension.registry.factory.htmlelement",
				"net.sf.jasperreports.extensions.HtmlElementExtensionsRegistryFactory");
		JRProperties.setProperty("net.sf.jasperreports.extension.registry.factory.htmlcomponent",
				"net.sf.jasperreports.components.html.HtmlComponentExtensionsRegistryFactory");
	}
	
	 
	private Adhoc adhoc;
	/**
	 * Looked up from JasperReportAdapterCache by the Adhoc; supplies the compiled report, field
	 * expressions, chart controls and system-parameter references.
	 */
	private JRReportAdapter reportAdapter;
	private JasperReport jasperReport;

	/**
	 * Dataset of the grid; its data source goes to Jasper while every other dataset only feeds
	 * charts. Null when no detail band has a grid.
	 */
	private String mainDatasetId;
	private Map<String, DatasetAdapter> datasetAdapters = new HashMap<String, DatasetAdapter>();
	
	/**
	 * Set by fill() to the current thread id and read again by print() to find the chart files to
	 * delete, so fill and cleanup share this one value per instance.
	 */
	private String threadId=null;
	
	public NJRAdhocPrinter(Adhoc adhoc) throws AdhocException {
		this.adhoc = adhoc;
		this.reportAdapter = JasperReportAdapterCache.getInstance().get(
				this.adhoc);
		this.jasperReport = this.reportAdapter.getJasperReport();
		initDatasetAdapters();
	}

	private void initDatasetAdapters() throws AdhocException {
		Set<String> datasetIds = new HashSet<String>();

		for (AbstractBand band : adhoc.getBands()) {
			if (band instanceof BandDetail) {
				// Counted per detail band; more than one grid in a band is rejected, and when
				// several detail bands have grids the last one seen becomes the main dataset.
				int datagridCount = 0;
				if (band.getControls() != null && band.getControls().size() > 0) {
					for (AbstractControl control : band.getControls()) {
						if (control instanceof ControlGrid) {
						    ControlGrid grid = (ControlGrid) control;
							datasetIds.add(grid.getDataset());
							mainDatasetId = grid.getDataset();
							datagridCount++;
						}
					}
				}// end if null control

				if (datagridCount > 1) {
					throw new AdhocException(
							"unsupport export: datagrid size>1 ");
				}

			} else if (band instanceof BandSummary) {
				List<AbstractControl> ctrls = band.getControls();
				if (ctrls != null) {
					for (AbstractControl control : band.getControls()) {
						if (control instanceof ControlChart) {
							ControlChart chart = (ControlChart) control;
							datasetIds.add(chart.getDataset());
						}
					}
				}

			}

		}// end for bands

		// The set removes duplicates, so a dataset shared by the grid and charts gets one adapter.
		for (String datasetId : datasetIds) {
			DatasetAdapter adapter = DatasetAdapterUtils.getAdapter(datasetId);
			datasetAdapters.put(datasetId, adapter);
		}
	}
	
	 
	
	/**
	 * Fetch handler attached to every data source; it builds chart adapters for the charts bound
	 * to its dataset and feeds them each record, so charts on the grid's dataset are built during
	 * the Jasper fill itself.
	 */
	private static final class ChartHandler implements JRADataSourceFetchHandler<JRARecord>{
		String datasetId;
		// chart adapters fed by this data source
		List<ChartDataAdapter<JRARecord>> chartAdapters = new ArrayList<ChartDataAdapter<JRARecord>>();
		// adhoc chartId 
		Map<String, ControlChart> chartMap;
		
		String threadId;
		 
		public ChartHandler(String datasetId, Map<String, ControlChart> chartMap , String threadId){
			this.datasetId = datasetId;
			this.chartMap = chartMap;
			this.threadId = threadId;
		}
		
		/**
		 * @see com.melvavio.topreport.adhoc.print.jasper.JRADataSourceFetchHandler#processFetchRecord(java.lang.Object)
		 */
		@Override
		public void processFetchRecord(JRARecord record) {
			for(ChartDataAdapter<JRARecord> chartAdapter : chartAdapters){
				try {
					// Any failure in a chart adapter is rethrown unchecked, which aborts the loop
					// that called next().
					chartAdapter.processRecord(record);
				} catch (Exception e) {
					throw new AdhocRuntimeException(e);
				}
			}
			
		}

		/**
		 * @see com.melvavio.topreport.adhoc.print.jasper.JRADataSourceFetchHandler#init()
		 */
		@Override
		public void init() {
			Iterator<Map.Entry<String, ControlChart>> it = chartMap
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ControlChart> entry = it.next();
				ControlChart chart = entry.getValue();
				// Only charts whose dataset matches this handler's get an adapter; the first Y
				// axis type chooses the chart kind, and a type other than pie, column, line or
				// area gets none.
				if (StringUtils.equals(chart.getDataset(), datasetId)) {
					// create one adapter for each data source,so can only
					// support one axisY.
					ChartAxisY ay = chart.getAxisY().get(0);
					// File name is chart key, underscore, thread id, e.g. chart key c1 on thread
					// 42 gives TMP_DIR + c1_42.png, which print() later deletes.
					String fileStr = ReportConfigUtils.TMP_DIR 
							+ entry.getKey() + "_" + threadId + ".png";
					File chartFile = new File(fileStr);

					if (StringUtils.equalsIgnoreCase(ay.getType(), ChartAxisY.PIE)) {
						chartAdapters.add( new PieChartDataAdapter(
								chartFile, chart));
					} else if (StringUtils.equalsIgnoreCase(ay.getType(),
							ChartAxisY.COLUMN)) {
						chartAdapters.add(new ColumnChartDataAdapter(
								chartFile, chart));
					} else if (StringUtils.equalsIgnoreCase(ay.getType(),
							ChartAxisY.LINE)) {
						chartAdapters.add(new LineChartDataAdapter(
								chartFile, chart));
					} else if (StringUtils.equalsIgnoreCase(ay.getType(),
							ChartAxisY.AREA)) {
						chartAdapters.add(new AreaChartDataAdapter(
								chartFile, chart));
					}
				}
			}// end while
			
		}

		/**
		 * @see com.melvavio.topreport.adhoc.print.jasper.JRADataSourceFetchHandler#end()
		 */
		@Override
		public void end() {
			for(ChartDataAdapter<JRARecord> chartAdapter : chartAdapters){
				 // Called when next() finds no more rows, letting each chart adapter export its
				 // result.
				 chartAdapter.exportTo();
			}
			
		}
		
	}
	
	/**
	 * Drains one non-grid data source so its ChartHandler builds the charts; the data source is
	 * closed even if reading fails.
	 */
	private static final class ChartCallable implements Callable<Object> {

		JRADataSoureAdapter<?> datasourceAdapter;

		public ChartCallable(JRADataSoureAdapter<?> datasourceAdapter) {
			super();
			this.datasourceAdapter = datasourceAdapter;
		}

		@Override
		public Object call() throws Exception {
			try {
				// drain the data source so its fetch handler builds and exports the charts
				while (datasourceAdapter.next());
				
			} catch (JRException e) {
				throw new AdhocRuntimeException(e);
			} finally{
				this.datasourceAdapter.close();
			}
			return null;
		}

	}
	
	/**
	 * @param datasetId
	 * @param adapter
	 * @param params
	 * @param sysParams
	 * @return
	 * @throws AdhocException
	 */
	public JRADataSoureAdapter<JRARecord> createJRADataSourceAdapter(String datasetId,final DatasetAdapter adapter,
			Map<String, Object> params, Map<String, Object> sysParams) throws AdhocException {
		// Row limit for each iterator; values below 1, e.g. 0, are replaced by 1000 with a
		// warning.
		int limit=ReportConfigUtils.getConfiguration().getInt("adhoc.print.maxdatasize");
		
		if(limit<1){
			limit=1000;
			if (log.isWarnEnabled()) {
				log.warn("limit size value error, replaced by default 1000. please check adhoc.print.maxdatasize value.");
			}
		}
			
		
		JRADataSoureAdapter<JRARecord> ds = new JRAIteratorDataSourceAdapter(adapter.iterator(params, sysParams ,limit));
		ds.setFieldExpressionMap(reportAdapter.getFieldMap());
		// Every data source, main one included, gets a chart handler for its own dataset.
		JRADataSourceFetchHandler<JRARecord> handler = new ChartHandler(datasetId,reportAdapter.getChartMap(),threadId);
		ds.setFetchHandler(handler);
		return ds;
	}
	
	/**
	 * @return
	 */
	protected Map<String, Object> getSystemParams() {
		// Drops the PAGE_NO and PAGE_SIZE keys from the system parameters before they reach the
		// dataset iterators.
		Map<String, Object> sysParams = ReportParamUtils
				.getCurrentSystemParameter();
		String pageNoKey = "PAGE_NO";
		String pageSizeKey = "PAGE_SIZE";
		if (sysParams.containsKey(pageNoKey)) {
			sysParams.remove(pageNoKey);
		}
		if (sysParams.containsKey(pageSizeKey)) {
			sysParams.remove(pageSizeKey);
		}
		return sysParams;
	}
	
	/**
	 * @param params
	 * @return
	 * @throws AdhocException
	 */
	protected JasperPrint fill(Map<String, Object> params) throws AdhocException {
		// Recorded first so chart handlers created below and the cleanup in print() use the same
		// thread id.
		this.threadId = String.valueOf(Thread.currentThread().getId());
		
		Map<String,Object> sysParams=getSystemParams();
		Map<String,Object> realParams=(params==null)?new HashMap<String,Object>():params;
		Map<String,Object> expressionValueMap=new HashMap<String,Object>();
		
		JRADataSoureAdapter<JRARecord> mainDataSource = null;
		
		List<Callable<Object>> jobs = new ArrayList<Callable<Object>>();
		Iterator<Map.Entry<String, DatasetAdapter>> it = datasetAdapters.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, DatasetAdapter> entry = it.next();
			// Non-grid datasets become chart jobs; the grid's dataset becomes the main data
			// source.
			if(!StringUtils.equals(mainDatasetId, entry.getKey())){
				JRADataSoureAdapter<JRARecord> ds = this.createJRADataSourceAdapter(entry.getKey(), entry.getValue(), realParams, sysParams);
				ChartCallable job = new ChartCallable(ds);
				jobs.add(job); 
			}else{
				mainDataSource = this.createJRADataSourceAdapter(entry.getKey(), entry.getValue(), realParams, sysParams);
			}
		}
		
		if(!CollectionUtils.isEmpty(jobs)){
			// Chart jobs are handed to the pool before the main fill starts.
			ReportThreadPool.getInstance().invokeAll(jobs);
		}
		
		
		try {
			Iterator<Map.Entry<String,ExpressionEngine<Object>>> refIterator= reportAdapter.getSysRefMap().entrySet().iterator();
			while(refIterator.hasNext()){
				Map.Entry<String,ExpressionEngine<Object>> entry=refIterator.next();
				// Each system reference expression is evaluated with the system parameters only
				// and passed to Jasper as a string report parameter; a null result becomes the
				// text null.
				expressionValueMap.put(entry.getKey(), String.valueOf(entry.getValue().eval(sysParams)));
			}
			JasperPrint printer=null;
			// Without a grid the report is filled from parameters alone.
			if(mainDataSource!=null){
				printer=JasperFillManager.fillReport(jasperReport, expressionValueMap, mainDataSource);
			}else{
				printer=JasperFillManager.fillReport(jasperReport, expressionValueMap);
			}
			
			return printer;
		} catch (Exception e) {
			if(log.isErrorEnabled()){
				log.error("fill adhoc report ERROR:",e);
			}
			e.printStackTrace();
			throw new AdhocException(e);
		}finally{
			// Closes the main data source whether filling succeeded or failed; chart job data
			// sources close themselves.
			if(mainDataSource!=null){
				mainDataSource.close();
			}
			
		}
	}
	
	
	/**
	 * @param type
	 * @param params
	 * @return
	 * @throws AdhocException
	 */
	 
	public byte[] print(PrinterEnum type, Map<String, Object> params)
			throws AdhocException {

		// Buffers the export in memory and returns its bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		this.print(type, out, params);

		byte[] result = out.toByteArray();
		try {
			out.close();
		} catch (IOException e) {
			throw new AdhocException(e);
		}

		return result;

	}

	/**
	 * @param type
	 * @param output
	 * @param params
	 * @throws AdhocException
	 */
	 
	public void print(PrinterEnum type, OutputStream output,
			Map<String, Object> params) throws AdhocException {

		JasperPrint printer = fill(params);
		try {
		
			// Exports the filled print to output in the requested format, passing the caller's
			// params along.
			JasperUtils.exportByJasperPrinter(type, output, printer, params, 1);
		
		} catch (JRException e) {
			throw new AdhocException(e);
		}finally{
			
			// Chart PNGs are deleted after export, even when it fails, for every chart key and
			// this printer's thread id.
			for (String chartKey : reportAdapter.getChartMap().keySet()) {
				File chartFile = new File(ReportConfigUtils.TMP_DIR + chartKey
						+ "_" + threadId + ".png");
				if (chartFile.exists()) {
					chartFile.delete();
				}
			}
		}

	}

	/**
	 * @see com.melvavio.topreport.adhoc.print.AdhocPrinter#close()
	 * 	 nothing to release
	 */
	@Override
	public void close() {
	}
	
	 
}
