/*
 * Image control that stores where an image is found (location) and how it is fetched (fetchType).
 * The URL and ATTACH constants name two fetch types, but setFetchType accepts any string.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 图片模块
 */
@XStreamAlias("image")
public class ControlImage extends AbstractControl {

	public static final String URL = "URL";
	public static final String ATTACH = "ATTACH";

	String location;
	String fetchType;

	public String getFetchType() {
		return fetchType;
	}

	public String getLocation() {
		return location;
	}

	public void setFetchType(String fetchType) {
		this.fetchType = fetchType;
	}

	public void setLocation(String location) {
		this.location = location;
	}

}
