/*
 * Declares a series exposing its points, its graph and area elements, and its name.
 */
package com.melvavio.topreport.adhoc.chart.highcharts.shared.dynamic;

import com.melvavio.topreport.adhoc.chart.highcharts.utils.Array;

public interface Series {

    Array<Point> getData();

    Element getGraph();
    
    Element getArea();
    
    String getName();
}
