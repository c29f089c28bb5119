package com.melvavio.topreport.adhoc.chart.highcharts.utils;

/**
 * This is the communication protocol in between two types of Elements: Java and
 * JsElement
 *
 */
public interface ArrayString {
    String getItem(int index);

    void setItem(int index, String value);

    void setLength(int length);

    String join();

    String join(String seperator);

    int length();

    /**
     * pushString and setString return the array so calls chain; the Item forms return void or the
     * value.
     */
    ArrayString pushString(String value);

    void pushItem(String value);

    ArrayString setString(int index, String value);

    String shiftItem();

    void unshiftItem(String value);
}
