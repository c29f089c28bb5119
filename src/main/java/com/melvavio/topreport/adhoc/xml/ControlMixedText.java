/*
 * Static rich-text control that keeps its content as an HTML string. A dynamic flag, written as an
 * attribute, says whether the content updates automatically.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * 静态文本(混合文本)模块
 */
@XStreamAlias("mtext")
public class ControlMixedText extends AbstractControl {

	@XStreamAsAttribute
	boolean dynamic; // 是否自动更新内容
	/**
	 * Stored as given; no escaping or checking happens here.
	 */
	String htmlSource; // 内容HTML

	public boolean isDynamic() {
		return dynamic;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	public String getHtmlSource() {
		return htmlSource;
	}

	public void setHtmlSource(String htmlSource) {
		this.htmlSource = htmlSource;
	}

}
