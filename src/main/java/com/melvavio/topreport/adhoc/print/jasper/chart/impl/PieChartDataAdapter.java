/*
 * Groups records by the X field and keeps one running aggregate per group, chosen by calc, then
 * exports the groups as a pie chart. The line, area and column adapters reuse this accumulation
 * and change only the export step.
 */
package com.melvavio.topreport.adhoc.print.jasper.chart.impl;

import com.melvavio.topreport.adhoc.chart.ChartExportUtils;
import com.melvavio.topreport.adhoc.print.jasper.chart.ChartDataAdapter;
import com.melvavio.topreport.adhoc.print.jasper.record.JRARecord;
import com.melvavio.topreport.adhoc.xml.ControlChart;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PieChartDataAdapter extends ChartDataAdapter<JRARecord> {

	/**
	 * Maps each category label to its aggregate; for AVG it holds the running sum until exportTo
	 * divides it.
	 */
	protected Map<String, Number> dataMap = new HashMap<String, Number>();
	protected Map<String, Integer> catalogCount = new HashMap<String, Integer>();// 统计个数，用于计算平均值
	
	public PieChartDataAdapter(File file, ControlChart chart) {
		super(file, chart);
	}

	@Override
	public void processRecord(JRARecord record) throws Exception {
		// A null X value becomes the category "null", because getString uses String.valueOf.
		String key = record.getString(xField);
		Double value = null;
		if (this.dataMap.containsKey(key)) {
			value = (Double) this.dataMap.get(key);
		}
		// A missing or unparsable Y value reads as 0 and still counts toward AVG and COUNT.
		double r = record.getDouble(yField).doubleValue();
		switch (calc) {
		case DEFAULT:
			// 以最后一条记录为准
			value = r;
			break;
		case AVG:
			if (value == null)
				value = 0d;
			value += r;
			if (!this.catalogCount.containsKey(key)) {
				this.catalogCount.put(key, 0);
			}
			this.catalogCount.put(key, this.catalogCount.get(key) + 1);
			break;
		case COUNT:
			if (value == null)
				value = 0d;
			value++;
			break;
		case MAX:
			// MAX starts from the lowest finite double, so any larger value replaces it; values 3,
			// 7 and 5 leave 7.
			if (value == null)
				value = -Double.MAX_VALUE;
			if (r > value)
				value = r;
			break;
		case MIN:
			if (value == null)
				value = Double.MAX_VALUE;
			if (r < value)
				value = r;
			break;
		case SUM:
			if (value == null)
				value = 0d;
			value += r;
			break;
		}
		this.dataMap.put(key, value);
	}

	@Override
	public void exportTo() {
		// Example: key A with values 2 and 4 holds 6 with a count of 2, and is exported as 3.0.
		if (this.calc == AVG) {
			for (String key : this.dataMap.keySet()) {
				dataMap.put(key, dataMap.get(key).doubleValue() / this.catalogCount.get(key));
			}
		}
		ChartExportUtils.exportPie(this.file, this.title, this.xLabel, this.yLabel, this.width, this.height, this.dataMap);
	}

}
