/*
 * Picks one chart exporter when the class loads, from the adhoc.chart.export setting, and forwards
 * each static export call to it unchanged.
 */
package com.melvavio.topreport.adhoc.chart;

import com.melvavio.topreport.adhoc.chart.jfreechart.JFreeChartExportorImpl;
import com.melvavio.topreport.common.ReportConfigUtils;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 图表导出工具类
 * 
 * 加入配置参数adhoc.chart.export
 * 缺省为jfreechart
 * 可选：jfreechart、highcharts
 */
public class ChartExportUtils {
	public static final String HIGHCHARTS = "highcharts";
	
	public static final String JFREECHART = "jfreechart";
	
	/**
	 * Public and mutable: every export method uses whatever exporter this field holds at call
	 * time.
	 */
	public static ChartExportor exportor;
	static {
		String exportType = ReportConfigUtils.getConfiguration().getString("adhoc.chart.export");
		// equalsIgnoreCase is null-safe, so any value other than highcharts in any letter case,
		// including null, takes the else branch and gets the JFreeChart exporter.
		if(StringUtils.equalsIgnoreCase(HIGHCHARTS, exportType)){
			
		}else{
			exportor = new JFreeChartExportorImpl();
		}
	}
	
	public static void exportPie(File file, String title,
			String xLabel, String yLabel, int width, int height, Map<String, Number> dataMap) {
		// Pie data maps each label to a single number, unlike the series arrays the other three
		// methods take.
		exportor.exportPie(file, title, xLabel, yLabel, width, height, dataMap);
	}
	public static void exportColumn(File file, String title, String xLabel,
			String yLabel, int width, int height, String[] xAxis, Map<String, Number[]> yAxisData) {
		exportor.exportColumn(file, title, xLabel, yLabel, width, height, xAxis, yAxisData);
	}
	public static void exportLine(File file, String title, String xLabel,
			String yLabel, int width, int height, String[] xAxis,
			Map<String, Number[]> yAxisData) {
		exportor.exportLine(file, title, xLabel, yLabel, width, height, xAxis, yAxisData);
	}
	public static void exportArea(File file, String title, String xLabel,
			String yLabel, int width, int height, String[] xAxis,
			Map<String, Number[]> yAxisData) {
		exportor.exportArea(file, title, xLabel, yLabel, width, height, xAxis, yAxisData);
	}	
}
