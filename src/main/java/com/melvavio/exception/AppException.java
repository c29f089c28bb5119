/*
 * Checked business exception that keeps the module and result code given at construction; both
 * fields are final and only readable through their getters, while the message and cause go up to
 * MelvavioException.
 */
package com.melvavio.exception;

/**
 * Business exception carrying the module and result code it was raised under.
 */
public class AppException extends MelvavioException {

	private static final long serialVersionUID = 1L;

	private final String module;

	private final String rescode;

	public AppException(String module, String rescode, String msg) {
		super(msg);
		this.module = module;
		this.rescode = rescode;
	}

	public AppException(String module, String rescode, String msg, Throwable cause) {
		super(msg, cause);
		this.module = module;
		this.rescode = rescode;
	}

	public String getModule() {
		return module;
	}

	public String getRescode() {
		return rescode;
	}
}
