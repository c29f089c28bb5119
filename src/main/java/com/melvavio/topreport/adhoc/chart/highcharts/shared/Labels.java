/*
 * Gives an array of label items, each holding HTML text and a style, with chainable setters.
 */
package com.melvavio.topreport.adhoc.chart.highcharts.shared;

import com.melvavio.topreport.adhoc.chart.highcharts.utils.Array;

public interface Labels {
  Array<Items> getItems();

  interface Items {
    String getHtml();
    Items setHtml(String html);

    Style getStyle();
    Items center(int x, double y);
  }
}
