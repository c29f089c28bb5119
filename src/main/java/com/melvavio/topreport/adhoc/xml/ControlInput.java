/*
 * Interactive input control holding a dataset ID, a label and a parameter ID as plain strings.
 * None of them is annotated, so XStream writes each one as a child element.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 交互文本模块
 */
@XStreamAlias("input")
public class ControlInput extends AbstractControl {

	String dataset;
	String label;
	String paramId;

	public String getDataset() {
		return dataset;
	}

	public String getLabel() {
		return label;
	}

	public String getParamId() {
		return paramId;
	}

	public void setDataset(String dataset) {
		this.dataset = dataset;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setParamId(String paramId) {
		this.paramId = paramId;
	}

}
