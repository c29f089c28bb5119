/*
 * Serializable bean holding an id, a job number, a job name, a status, a message and a creation
 * time, read and written only through plain getters and setters; nothing checks, converts or
 * derives any value.
 */
package com.melvavio.ebank.entity.data.mng;

import java.io.Serializable;

public class TblCronTaskJobLog implements Serializable{
	private String id;
	private Integer jobNo;
	private String jobName;
	private String status;
	private String message;
	/**
	 * Kept as free text; the class enforces no date format on it.
	 */
	private String createTime;

	public TblCronTaskJobLog(){
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getJobNo() {
		return jobNo;
	}

	public void setJobNo(Integer jobNo) {
		this.jobNo = jobNo;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
