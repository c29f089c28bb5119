/*
 * Rich text control mapped to the XStream richtext element, holding its content as HTML.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 富文本模块
 */
@XStreamAlias("richtext")
public class ControlRichText extends AbstractControl {

	String htmlSource; // 内容HTML

	public String getHtmlSource() {
		return htmlSource;
	}
}
