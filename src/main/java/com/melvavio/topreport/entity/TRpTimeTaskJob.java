/*
 * Serializable bean for one timed task job: an id, a job number, name and description, a call
 * type, a function with its parameter, a cron expression, start and end times, execute and
 * download types, success and fail flags, a lock owner and creator data. Everything is a String
 * except jobNo, an Integer that may be null. Accessors store and return values as given.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpTimeTaskJob implements Serializable{
	private String id;
	/**
	 * An Integer, not int, so an unset job number stays null, and unboxing it into an int then
	 * throws NullPointerException.
	 */
	private Integer jobNo;
	private String jobName;
	private String desc0;
	private String callType;
	private String processFunction;
	private String processParam;
	/**
	 * Raw text that this class never parses, so a malformed expression only shows up where it is
	 * parsed.
	 */
	private String cronExpression;
	private String startTime;
	private String endTime;
	private String executeType;
	private String downloadType;
	private String sucFlag;
	private String failFlag;
	/**
	 * Only holds the value; no locking is done in this class.
	 */
	private String lockOwn;
	private String createBy;
	private String createTime;

	public TRpTimeTaskJob(){
		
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

	public String getDesc0() {
		return desc0;
	}

	public void setDesc0(String desc0) {
		this.desc0 = desc0;
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	public String getProcessFunction() {
		return processFunction;
	}

	public void setProcessFunction(String processFunction) {
		this.processFunction = processFunction;
	}

	public String getProcessParam() {
		return processParam;
	}

	public void setProcessParam(String processParam) {
		this.processParam = processParam;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getExecuteType() {
		return executeType;
	}

	public void setExecuteType(String executeType) {
		this.executeType = executeType;
	}

	public String getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(String downloadType) {
		this.downloadType = downloadType;
	}

	public String getSucFlag() {
		return sucFlag;
	}

	public void setSucFlag(String sucFlag) {
		this.sucFlag = sucFlag;
	}

	public String getFailFlag() {
		return failFlag;
	}

	public void setFailFlag(String failFlag) {
		this.failFlag = failFlag;
	}

	public String getLockOwn() {
		return lockOwn;
	}

	public void setLockOwn(String lockOwn) {
		this.lockOwn = lockOwn;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
