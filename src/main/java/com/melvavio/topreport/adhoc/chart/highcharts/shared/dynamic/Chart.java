/*
 * Declares a chart that exposes its options and its series of the dynamic kind, plus a _destroy
 * method.
 */
package com.melvavio.topreport.adhoc.chart.highcharts.shared.dynamic;

import com.melvavio.topreport.adhoc.chart.highcharts.shared.ChartOptions;
import com.melvavio.topreport.adhoc.chart.highcharts.utils.Array;

public interface Chart {

    void _destroy();

    ChartOptions getOptions();
    
    Array<Series> getSeries();
}
