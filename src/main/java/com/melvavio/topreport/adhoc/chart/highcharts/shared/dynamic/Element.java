/*
 * Declares an element whose attributes are set by name; fill and stroke are predefined attribute
 * names.
 */
package com.melvavio.topreport.adhoc.chart.highcharts.shared.dynamic;

public interface Element {
    String ATTR_FILL   = "fill";
    String ATTR_STROKE = "stroke";

    void attr(String name, String value);
}
