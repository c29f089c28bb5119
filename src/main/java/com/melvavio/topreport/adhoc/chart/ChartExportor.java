package com.melvavio.topreport.adhoc.chart;

import java.io.File;
import java.util.Map;

/**
 * 导出图表接口
 */
public interface ChartExportor {
	/**
	 * 导出饼状图
	 * @param file 导出的图片文件
	 * @param title 图表标题
	 * @param xLabel x轴标题
	 * @param yLabel y轴标题
	 * @param width 图片宽度
	 * @param height 图片高度
	 * @param dataMap 图表数据 XAXIS，单指标；<达标率，78>
	 */
	public void exportPie(File file, String title, String xLabel, String yLabel, int width,int height,Map<String, Number> dataMap);
	/**
	 * 导出柱状图
	 * @param file 导出的图片文件
	 * @param title 图表标题
	 * @param xLabel x轴标题
	 * @param yLabel y轴标题
	 * @param width 图片宽度
	 * @param height 图片高度
	 * @param xAxis X轴的值
	 * @param dataMap Y轴的值,key-Y轴显示名称  Number[]-值（与X轴对应）
	 */
	public void exportColumn(File file, String title, String xLabel,
			String yLabel, int width, int height, String[] xAxis
			, Map<String, Number[]> dataMap);
	/**
	 * 导出线图
	 * @param file 导出的图片文件
	 * @param title 图表标题
	 * @param xLabel x轴标题
	 * @param yLabel y轴标题
	 * @param width 图片宽度
	 * @param height 图片高度
	 * @param xAxis X轴的值
	 * @param dataMap Y轴的值,key-Y轴显示名称  Number[]-值（与X轴对应）
	 */
	public void exportLine(File file, String title, String xLabel,
			String yLabel, int width, int height, String[] xAxis
			, Map<String, Number[]> dataMap);
	/**
	 * 导出面积图
	 * @param file 导出的图片文件
	 * @param title 图表标题
	 * @param xLabel x轴标题
	 * @param yLabel y轴标题
	 * @param width 图片宽度
	 * @param height 图片高度
	 * @param xAxis X轴的值
	 * @param dataMap Y轴的值,key-Y轴显示名称  Number[]-值（与X轴对应）
	 */
	public void exportArea(File file, String title, String xLabel,
			String yLabel, int width, int height, String[] xAxis
			, Map<String, Number[]> dataMap);
}
