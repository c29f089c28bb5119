package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 页码设置
 */
@XStreamAlias("page")
public class Page {
}
