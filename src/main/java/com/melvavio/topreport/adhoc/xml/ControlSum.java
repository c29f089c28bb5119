/*
 * Summary control mapped to the XStream sum element; the id of the dataset it refers to is written
 * as an attribute and can be set.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * 统计模块
 */
@XStreamAlias("sum")
public class ControlSum extends AbstractControl {

	@XStreamAsAttribute
	String dataset; // 数据集ID

	public String getDataset() {
		return dataset;
	}

	public void setDataset(String dataset) {
		this.dataset = dataset;
	}
}
