package com.melvavio.topreport.adhoc.chart.highcharts.shared;

/**
 * The options of one chart, made by HighchartsFactory.
 */
public interface ChartOptions {
}
