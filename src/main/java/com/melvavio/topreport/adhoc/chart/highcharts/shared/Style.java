/*
 * Reads and writes named style properties as strings; setProperty returns the style for chaining.
 */
package com.melvavio.topreport.adhoc.chart.highcharts.shared;

public interface Style {
  Style setProperty(String property, String value);
  String getProperty(String property);
}
