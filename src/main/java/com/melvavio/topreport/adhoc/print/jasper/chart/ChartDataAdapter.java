/*
 * Base for chart builders that fold a stream of records into one value per category and then draw
 * the chart into a file. The constructor copies the title, the size and the field and aggregation
 * settings of the chart definition. A subclass receives each record through processRecord, and
 * exportTo should be called once, after the last record.
 */
package com.melvavio.topreport.adhoc.print.jasper.chart;

import com.melvavio.topreport.adhoc.xml.ChartAxisY;
import com.melvavio.topreport.adhoc.xml.ControlChart;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public abstract class ChartDataAdapter<T> {

    /**
     * Aggregation codes kept in calc. DEFAULT (0) is what remains when the calc name matches none
     * of the five below, because the int field starts at 0.
     */
    protected static final int DEFAULT = 0;
    protected static final int AVG = 1;
    protected static final int COUNT = 2;
    protected static final int MAX = 3;
    protected static final int MIN = 4;
    protected static final int SUM = 5;
    protected File file;
    protected String title;
    protected String xLabel;
    protected String yLabel;
    protected int height;
    protected int width;
    protected String xField;
    protected String yField;
    protected int calc;

    public ChartDataAdapter(File file, ControlChart chart) {
        this.file = file;
        this.title = chart.getTitle();
        this.xLabel = "";
        // Only the first Y axis is read, and its label, field and calc drive the whole chart.
        this.yLabel = chart.getAxisY().get(0).getLabel();
        this.width = chart.getWidth();
        this.height = chart.getHeight();
        this.xField = chart.getAxisX().getField();
        this.yField = chart.getAxisY().get(0).getField();

        String calcName = chart.getAxisY().get(0).getCalc();
        if (StringUtils.equals(ChartAxisY.CALC_AVG, calcName)) {
            this.calc = AVG;
        } else if (StringUtils.equals(ChartAxisY.CALC_COUNT, calcName)) {
            this.calc = COUNT;
        } else if (StringUtils.equals(ChartAxisY.CALC_MAX, calcName)) {
            this.calc = MAX;
        } else if (StringUtils.equals(ChartAxisY.CALC_MIN, calcName)) {
            this.calc = MIN;
        } else if (StringUtils.equals(ChartAxisY.CALC_SUM, calcName)) {
            this.calc = SUM;
        }
    }

    public abstract void processRecord(T record) throws Exception;

    public abstract void exportTo();
}
