/*
 * Declares creation methods for chart options, series and points, so callers build all of them
 * through one interface.
 */
package com.melvavio.topreport.adhoc.chart.highcharts.shared;

/**
* 统一管理所有的组件创建
*/  
public interface HighchartsFactory  {
  /**
   * Chart对象的实现
   * @return ChartOptions
   */
  public ChartOptions createChartOptions();
  
  public Series createSeries();
  
  public Point createPoint();
}
