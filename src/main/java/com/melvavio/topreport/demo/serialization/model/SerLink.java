package com.melvavio.topreport.demo.serialization.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * An edge of SerRoot: from the serId of the referenced node to the serId of the node using it.
 */
@XStreamAlias("link")
public class SerLink {

	private String from;
	private String to;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
