/*
 * Serializable bean for a day window tied to a publish by publishId, with beginDay and endDay kept
 * as unparsed strings. PublishConfigOperation takes one from its context and passes it to
 * PublishConfigService to create or update.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpPublishConfig implements Serializable{
	private String id;
	private String publishId;
	private String beginDay;
	private String endDay;

	public TRpPublishConfig(){
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPublishId() {
		return publishId;
	}

	public void setPublishId(String publishId) {
		this.publishId = publishId;
	}

	public String getBeginDay() {
		return beginDay;
	}

	public void setBeginDay(String beginDay) {
		this.beginDay = beginDay;
	}

	public String getEndDay() {
		return endDay;
	}

	public void setEndDay(String endDay) {
		this.endDay = endDay;
	}
}
