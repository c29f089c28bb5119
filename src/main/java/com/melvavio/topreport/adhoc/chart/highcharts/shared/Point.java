/*
 * Declares a data point with x, y, name and color plus selected and sliced flags; each setter
 * returns the point so setters chain.
 */
package com.melvavio.topreport.adhoc.chart.highcharts.shared;

public interface Point {

    Point setX(double v);

    double getX();

    Point setY(double v);

    double getY();

    Point setSelected(boolean v);

    boolean getSelected();

    Point setColor(String color);

    String getColor();

    Point setName(String name);

    String getName();
    
    Point setSliced(boolean sliced);
    
    boolean isSliced();
}
