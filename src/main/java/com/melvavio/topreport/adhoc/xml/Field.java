package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 报表字段
 */
@XStreamAlias("field")
public class Field {
}
