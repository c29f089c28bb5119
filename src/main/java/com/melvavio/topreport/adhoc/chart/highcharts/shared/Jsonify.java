/*
 * Declares a single method that renders the implementing object as a JSON string.
 */
package com.melvavio.topreport.adhoc.chart.highcharts.shared;

public interface Jsonify {

    String toJson();

}
