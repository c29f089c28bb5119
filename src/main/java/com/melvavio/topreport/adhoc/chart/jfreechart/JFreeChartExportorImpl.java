/*
 * Renders chart data to PNG files with JFreeChart, offering pie, column, line and area exports. A
 * static block runs once at class load and installs a theme whose fonts come from the
 * adhoc.chart.export.font setting, falling back to a built-in name; ChartFactory.setChartTheme is
 * process-wide, so every chart ChartFactory builds afterwards uses it. The three category exports
 * fill a dataset from series maps and x-axis labels, build the chart, apply formatChart, then
 * write the image. Write failures surface as AdhocRuntimeException.
 */
package com.melvavio.topreport.adhoc.chart.jfreechart;

import com.melvavio.topreport.adhoc.chart.ChartExportor;
import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;
import com.melvavio.topreport.common.ReportConfigUtils;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.RandomUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Holds no instance fields, so one instance can serve any number of exports.
 */
public class JFreeChartExportorImpl implements ChartExportor {

	
	//将jfreechart中文字体统一
    static {
        String fontName = "宋体"; // 默认字体，可通过配置覆盖
        // The setting is read only once, when the class loads; later changes are not picked up.
        String tmpFontName = ReportConfigUtils.getConfiguration()
                .getString("adhoc.chart.export.font");
        // isNotBlank rejects null, empty and whitespace-only values, so only a real font name
        // replaces the fallback.
        if (StringUtils.isNotBlank(tmpFontName))
            fontName = tmpFontName;
        // 创建主题样式
        StandardChartTheme standardChartTheme = new StandardChartTheme("CN");
        // 设置标题字体
        standardChartTheme.setExtraLargeFont(new Font(fontName, Font.BOLD, 20));
        // 设置图例的字体
        standardChartTheme.setRegularFont(new Font(fontName, Font.PLAIN, 14));
        // 设置轴向的字体
        standardChartTheme.setLargeFont(new Font(fontName, Font.PLAIN, 14));
        // 应用主题样式
        ChartFactory.setChartTheme(standardChartTheme);
    }
    

    /**
     * Shared styling for category charts; it calls getCategoryPlot and casts the range axis to
     * NumberAxis, so it suits the bar, line and area charts built here but not the pie chart.
     */
    private void formatChart(JFreeChart chart) {
        // Rotating category labels 45 degrees upward keeps long x-axis names from overlapping.
        chart.getCategoryPlot().getDomainAxis()
                .setCategoryLabelPositions(CategoryLabelPositions.UP_45); // x轴上的lable转向：45度
        NumberAxis numAxis = (NumberAxis) chart.getCategoryPlot()
                .getRangeAxis();
        // The #.## pattern shows at most two decimals and drops trailing zeros: 3.14159 becomes
        // 3.14 and 7.0 becomes 7.
        NumberFormat numFormat = new DecimalFormat("#.##");
        numAxis.setNumberFormatOverride(numFormat); // y轴数据格式化
        // 值
        CategoryItemRenderer renderer = chart.getCategoryPlot().getRenderer();
        // Setting the generator as the renderer's base default labels every item of every series
        // with its value; without the next line the labels would not be drawn.
        renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        renderer.setBaseItemLabelsVisible(true);
    }

    /**
     * 导出饼图
     * 
     * @param file
     *            输出
     * @param title
     *            标题
     * @param xLabel
     *            x轴标签，类别类型
     * @param yLabel
     *            y轴标签，数值类型
     * @param witdh
     *            输出图片宽
     * @param height
     *            输出图片高
     * @param map
     */
    public void exportPie(File file, String title, String xLabel,
            String yLabel, int witdh, int height, Map<String, Number> map) {
        // Each map entry becomes one slice named by its key; the map's iteration order decides
        // slice order, so a HashMap gives no fixed order.
        DefaultPieDataset dataset = new DefaultPieDataset();
        for (Iterator<Map.Entry<String, Number>> it = map.entrySet().iterator(); it
                .hasNext();) {
            Map.Entry<String, Number> entry = it.next();
            dataset.setValue(entry.getKey(), entry.getValue());
        }
        JFreeChart chart = ChartFactory.createPieChart(title, dataset, true,
                true, Locale.CHINA);
        PiePlot pieplot = (PiePlot) chart.getPlot();
        // Each slice label has three lines: the key, then yLabel with the value as a whole number,
        // then its share with two decimals; for example 30 out of a total of 120 shows 30 and
        // 25.00%.
        pieplot.setLabelGenerator(new StandardPieSectionLabelGenerator(
                "{0}\n" + yLabel + ": {1}\n百分比: {2}", new DecimalFormat("#"),
                new DecimalFormat("0.00%")));
        try {
            // The IOException is rethrown unchecked with its cause kept, so callers need no throws
            // clause.
            ChartUtilities.saveChartAsPNG(file, chart, witdh, height);
        } catch (IOException e) {
            throw new AdhocRuntimeException("export jfreechart ERROR:", e);
        }
    }

    /**
     * 导出柱状图
     * 
     * @param file
     *            输出
     * @param title
     *            标题
     * @param xLabel
     *            x轴标签，类别类型
     * @param yLabel
     *            y轴标签，数值类型
     * @param witdh
     *            输出图片宽
     * @param height
     *            输出图片高
     * @param xAxis
     *            x轴量
     * @param yAxisData
     *            y轴量
     */
    public void exportColumn(File file, String title, String xLabel,
            String yLabel, int witdh, int height, String[] xAxis,
            Map<String, Number[]> yAxisData) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for (Iterator<Map.Entry<String, Number[]>> it = yAxisData.entrySet()
                .iterator(); it.hasNext();) {
            Map.Entry<String, Number[]> entry = it.next();
            int len = entry.getValue().length;
            for (int i = 0; i < len; i++) {
                // Value i of each series goes under category xAxis[i], so every array must be no
                // longer than xAxis or indexing fails; a shorter array leaves later categories
                // empty for that series, and a repeated label in xAxis merges into one category
                // where the later value wins. Example: series A with {5, 8} and xAxis {Jan, Feb,
                // Mar} sets A/Jan=5 and A/Feb=8 only.
                dataset.setValue(entry.getValue()[i], entry.getKey(), xAxis[i]);
            }
        }
        // A blank xLabel makes the category axis reuse yLabel as its label.
        String tmpXLabel = StringUtils.isNotBlank(xLabel) ? xLabel : yLabel;
        JFreeChart chart = ChartFactory.createBarChart(title, tmpXLabel,
                yLabel, dataset, PlotOrientation.VERTICAL, true, true, false);
        formatChart(chart);
        try {
            ChartUtilities.saveChartAsPNG(file, chart, witdh, height);
        } catch (IOException e) {
            throw new AdhocRuntimeException("export jfreechart ERROR:", e);
        }
    }

    /**
     * Demo entry point: writes a pie of five random values from 0 to 99 to a fixed local path,
     * since nextInt(100) excludes 100.
     */
    public static void main(String[] args) {
        File f = new File("C:\\Users\\demo\\Desktop\\aa.png");
        ChartExportor exportor = new JFreeChartExportorImpl();
        Map<String, Number> map = new HashMap<String, Number>();
        for (int i = 0; i < 5; i++) {
            map.put("名字" + i, RandomUtils.nextInt(100));
        }
        exportor.exportPie(f, "我是标题", "类别", "值", 640, 480, map);
    }

    /**
     * 导出折线图
     * 
     * @param file
     *            输出
     * @param title
     *            标题
     * @param xLabel
     *            x轴标签，类别类型
     * @param yLabel
     *            y轴标签，数值类型
     * @param witdh
     *            输出图片宽
     * @param height
     *            输出图片高
     * @param xAxis
     *            x轴量
     * @param yAxisData
     *            y轴量
     */
    public void exportLine(File file, String title, String xLabel,
            String yLabel, int witdh, int height, String[] xAxis,
            Map<String, Number[]> yAxisData) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for (Iterator<Map.Entry<String, Number[]>> it = yAxisData.entrySet()
                .iterator(); it.hasNext();) {
            Map.Entry<String, Number[]> entry = it.next();
            int len = entry.getValue().length;
            for (int i = 0; i < len; i++) {
                dataset.setValue(entry.getValue()[i], entry.getKey(), xAxis[i]);
            }
        }
        // Fills its dataset exactly as exportColumn does, but passes xLabel through unchanged,
        // with no fallback when it is blank.
        JFreeChart chart = ChartFactory.createLineChart(title, xLabel, yLabel,
                dataset, PlotOrientation.VERTICAL, true, true, false);
        formatChart(chart);
        try {
            ChartUtilities.saveChartAsPNG(file, chart, witdh, height);
        } catch (IOException e) {
            throw new AdhocRuntimeException("export jfreechart ERROR:", e);
        }
    }
    

    /**
     * 导出面积图
     * 
     * @param file
     *            输出
     * @param title
     *            标题
     * @param xLabel
     *            x轴标签，类别类型
     * @param yLabel
     *            y轴标签，数值类型
     * @param witdh
     *            输出图片宽
     * @param height
     *            输出图片高
     * @param xAxis
     *            x轴量
     * @param yAxisData
     *            y轴量
     */
    public void exportArea(File file, String title, String xLabel,
            String yLabel, int witdh, int height, String[] xAxis,
            Map<String, Number[]> yAxisData) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for (Iterator<Map.Entry<String, Number[]>> it = yAxisData.entrySet()
                .iterator(); it.hasNext();) {
            Map.Entry<String, Number[]> entry = it.next();
            int len = entry.getValue().length;
            for (int i = 0; i < len; i++) {
                dataset.setValue(entry.getValue()[i], entry.getKey(), xAxis[i]);
            }
        }
        // Same series-by-category layout as the line export, drawn as filled areas; xLabel is
        // likewise used without a blank fallback.
        JFreeChart chart = ChartFactory.createAreaChart(title, xLabel, yLabel,
                dataset, PlotOrientation.VERTICAL, true, true, false);
        formatChart(chart);
        try {
            ChartUtilities.saveChartAsPNG(file, chart, witdh, height);
        } catch (IOException e) {
            throw new AdhocRuntimeException("export jfreechart ERROR:", e);
        }
    }
}
