/*
 * View bean for one scheduler job. The constructor copies the fields of a TRpTimeTaskJob,
 * reformats six-character start and end times into colon-separated form and keeps the source
 * entity in jobInfo. startFlag and isRunning are not taken from the entity: callers set them, and
 * until then startFlag is "-1" and isRunning is null.
 */
package com.melvavio.topreport.reportmng.scheduler.bean;

import com.melvavio.topreport.entity.TRpTimeTaskJob;

public class TimeTaskJobBean {

	/**
	 * Leaves every field null except startFlag, which keeps its "-1" default.
	 */
	public TimeTaskJobBean() {

	}

	/**
	 * The argument must be non-null, since each field is read from it.
	 */
	public TimeTaskJobBean(TRpTimeTaskJob tTimeTaskJob) {
		this.id = tTimeTaskJob.getId();
		this.jobNo = tTimeTaskJob.getJobNo();
		this.jobName = tTimeTaskJob.getJobName();
		this.callType = tTimeTaskJob.getCallType();
		this.processFunction = tTimeTaskJob.getProcessFunction();
		this.processParam = tTimeTaskJob.getProcessParam();
		this.cronExpression = tTimeTaskJob.getCronExpression();
		this.executeType = tTimeTaskJob.getExecuteType();
		this.downloadType = tTimeTaskJob.getDownloadType();
		this.executeType = tTimeTaskJob.getExecuteType();
		this.sucFlag = tTimeTaskJob.getSucFlag();
		this.failFlag = tTimeTaskJob.getFailFlag();
		this.lockOwn = tTimeTaskJob.getLockOwn();
		String sHour = "";
		String sMinute = "";
		String sSecond = "";
		// Only a value of exactly six characters is split into two-character groups, e.g. "083000"
		// becomes "08:30:00"; null or any other length is copied unchanged, and the characters are
		// not checked to be digits.
		if (tTimeTaskJob.getStartTime() != null
				&& tTimeTaskJob.getStartTime().length() == 6) {
			sHour = tTimeTaskJob.getStartTime().substring(0, 2);
			sMinute = tTimeTaskJob.getStartTime().substring(2, 4);
			sSecond = tTimeTaskJob.getStartTime().substring(4, 6);
			this.startTime = sHour + ":" + sMinute + ":" + sSecond;
		} else {
			this.startTime = tTimeTaskJob.getStartTime();
		}
		// The end time follows the same rule and reuses the sHour, sMinute and sSecond variables.
		if (tTimeTaskJob.getEndTime() != null
				&& tTimeTaskJob.getEndTime().length() == 6) {
			sHour = tTimeTaskJob.getEndTime().substring(0, 2);
			sMinute = tTimeTaskJob.getEndTime().substring(2, 4);
			sSecond = tTimeTaskJob.getEndTime().substring(4, 6);
			this.endTime = sHour + ":" + sMinute + ":" + sSecond;
		} else {
			this.endTime = tTimeTaskJob.getEndTime();
		}
		// The bean keeps a reference to the entity it was built from, so changes made through
		// getJobInfo reach that same object.
		this.jobInfo = tTimeTaskJob;
	}

	/**
	 * Defaults to "-1"; the constructor never changes it.
	 */
	private String startFlag = "-1";

	public String getStartFlag() {
		return startFlag;
	}

	public void setStartFlag(String startFlag) {
		this.startFlag = startFlag;
	}

	/**
	 * Stays null until setIsRunning is called; the constructor does not fill it.
	 */
	private Boolean isRunning;

	public Boolean getIsRunning() {
		return isRunning;
	}

	public void setIsRunning(Boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * 开始执行时间
	 */
	private String startTime;

	/**
	 * 结束执行时间
	 */
	private String endTime;

	public String getStartTime() {
		return startTime;
	}

	/**
	 * Stores the value as given, without the colon formatting the constructor applies.
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	private TRpTimeTaskJob jobInfo;

	public TRpTimeTaskJob getJobInfo() {
		return jobInfo;
	}

	public void setJobInfo(TRpTimeTaskJob jobInfo) {
		this.jobInfo = jobInfo;
	}

	/**
	 * 标识
	 */
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 作业号
	 */
	private Integer jobNo;

	public Integer getJobNo() {
		return jobNo;
	}

	public void setJobNo(Integer jobNo) {
		this.jobNo = jobNo;
	}

	/**
	 * 作业名称
	 */
	private String jobName;

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	/**
	 * 调用类型
	 */
	private String callType;

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	/**
	 * 执行类/过程路径
	 */
	private String processFunction;

	public String getProcessFunction() {
		return processFunction;
	}

	public void setProcessFunction(String processFunction) {
		this.processFunction = processFunction;
	}

	/**
	 * 调用参数
	 */
	private String processParam;

	public String getProcessParam() {
		return processParam;
	}

	public void setProcessParam(String processParam) {
		this.processParam = processParam;
	}

	/**
	 * 作业的时间表达式
	 */
	private String cronExpression;

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	/**
	 * 是否使用下载的文件
	 */
	private String downloadType;

	public String getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(String downloadType) {
		this.downloadType = downloadType;
	}

	/**
	 * 触发控制类型
	 */
	private String executeType;

	public String getExecuteType() {
		return executeType;
	}

	public void setExecuteType(String executeType) {
		this.executeType = executeType;
	}

	/**
	 * 成功标识文件
	 */
	private String sucFlag;

	public String getSucFlag() {
		return sucFlag;
	}

	public void setSucFlag(String sucFlag) {
		this.sucFlag = sucFlag;
	}

	/**
	 * 失败标识文件
	 */
	private String failFlag;

	public String getFailFlag() {
		return failFlag;
	}

	public void setFailFlag(String failFlag) {
		this.failFlag = failFlag;
	}

	/**
	 * 作业执行后的锁控制文件
	 */
	private String lockOwn;

	public String getLockOwn() {
		return lockOwn;
	}

	public void setLockOwn(String lockOwn) {
		this.lockOwn = lockOwn;
	}
}
