/*
 * Visual style of a control, mapped to the XStream style element; no field is marked as an
 * attribute, so each is written as a child element.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 控件样式
 */
@XStreamAlias("style")
public class Style {

	String bgColor;
	String fontColor;
	/**
	 * fontSize and weight have no setters here; they are filled when XStream reads the element.
	 */
	int fontSize;
	boolean weight; // 是否粗体
	String textAlign;

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public int getFontSize() {
		return fontSize;
	}

	public boolean isWeight() {
		return weight;
	}

	public String getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}
}
