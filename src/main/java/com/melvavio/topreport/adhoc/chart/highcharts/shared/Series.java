package com.melvavio.topreport.adhoc.chart.highcharts.shared;

import com.melvavio.topreport.adhoc.chart.highcharts.utils.Array;

/**
 * This options set defines the appearance of the series in the plot area. The
 * plot area is defined by the axes, and other points and series may also be
 * placed in the same coordinate system inside the plot area. The properties
 * marker, states and dataLabels can be overridden for each individual series
 * item when necessary.
 *
 */
public interface Series {

    /**
     * Setters return a Series so calls chain, except setUserObject, which returns void.
     */
    Array<Point> getData();

    Series setData(Array<Point> value);

    String getName();

    Series setName(String value);

    String getColor();

    Series setColor(String value);

    String getType();

    Series setType(String value);
    
    /**
     * Center and size are Strings, so they can hold percentages such as "50%" as well as pixel
     * values.
     */
    String getCenterX();
    
    String getCenterY();
    
    /**
     * 点鼠标之后的样式变化
     * @return
     */
    PlotOptions.Series.States getStates();
    
    /**
     * 设置 states点鼠标之后的样式变化
     * @param states
     * @return
     */
    Series setStates(PlotOptions.Series.States states);
    
    /**
     * 外部对象对类
     * @return
     */
    <T> T getUserObject();
    
    /**
     * 设置外部对象对类
     * @param user
     */
    void setUserObject(Object user);

	/**
	 * 一个Series图形占全局图形的比例
	 * @return
	 */
	String getSize();

	Series setSize(String size);

	/**
	 * 图形全局的中心点X，Y位置
	 * @param x
	 * @param y
	 * @return
	 */
	Series setCenter(String x, String y);
}
