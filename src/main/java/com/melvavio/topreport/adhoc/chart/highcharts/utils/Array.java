package com.melvavio.topreport.adhoc.chart.highcharts.utils;

/**
 * This is the communication protocol in between two types of Elements: Java and
 * JsElement
 *
 */
public interface Array<E> {

    int length();

    E getItem(int index);

    void setItem(int index, E value);

    void pushItem(E value);

    /**
     * setItem and pushItem return void; setElement and pushElement return the Array.
     */
    Array<E> setElement(int index, E value);

    Array<E> pushElement(E value);
}
