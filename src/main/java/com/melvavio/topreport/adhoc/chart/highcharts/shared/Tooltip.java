/*
 * Configures a tooltip's shared and crosshairs flags and an untyped formatter object; setters
 * chain.
 */
package com.melvavio.topreport.adhoc.chart.highcharts.shared;

public interface Tooltip {

  Tooltip setShared(boolean v);

  Tooltip setFormatter(Object fun);

  Tooltip setCrosshairs(boolean v);

  boolean isShared();

  boolean isCrosshairs();

  Object getFormatter();
}
