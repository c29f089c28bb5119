/*
 * Holds title text, an integer margin and a style; setters return the title for chaining.
 */
package com.melvavio.topreport.adhoc.chart.highcharts.shared;

public interface Title {
    String getText();
    int getMargin();

    Title setText(String value);
    Title setMargin(int margin);

    Style getStyle();
}
