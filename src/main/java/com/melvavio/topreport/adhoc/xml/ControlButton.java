/*
 * Button control mapped to the button element; label, executor and icon class carry no attribute
 * annotation, so XStream writes them as child elements.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("button")
public class ControlButton extends AbstractControl {

	String label;
	String executor;
	String iconCls;
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getExecutor() {
		return executor;
	}
	public void setExecutor(String executor) {
		this.executor = executor;
	}
	public String getIconCls() {
		return iconCls;
	}
	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}
}
