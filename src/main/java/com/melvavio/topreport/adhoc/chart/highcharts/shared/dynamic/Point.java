/*
 * Declares a point reporting its coordinates, color and graphic element, with a method to change
 * its selection.
 */
package com.melvavio.topreport.adhoc.chart.highcharts.shared.dynamic;

public interface Point {

    Element getGraphic();

    double getX();

    double getY();

    void selectPoint(boolean selected, boolean accumulate);

    String getColor();
}
