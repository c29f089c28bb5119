/*
 * Holds one format string per time unit, second through year; set returns the interface so calls
 * chain.
 */
package com.melvavio.topreport.adhoc.chart.highcharts.shared;

public interface DateTimeLabelFormats {
  enum TimeUnit {
    second,
    minute,
    hour,
    day,
    week,
    month,
    year
  }

  DateTimeLabelFormats set(TimeUnit unit, String format);

  String getFormat(TimeUnit unit);
}
