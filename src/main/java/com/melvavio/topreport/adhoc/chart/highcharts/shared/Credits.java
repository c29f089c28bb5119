/*
 * Declares a chainable switch for turning chart credits on or off.
 */
package com.melvavio.topreport.adhoc.chart.highcharts.shared;

public interface Credits {
    Credits setEnabled(boolean enabled);
}
