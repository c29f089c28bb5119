package com.melvavio.topreport.adhoc.chart.highcharts.shared;

/**
 * Plot options per series type.
 */
public interface PlotOptions {

    interface Series {

        /**
         * How a series looks in its hover and select states.
         */
        interface States {
        }
    }
}
