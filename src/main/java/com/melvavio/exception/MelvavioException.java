/*
 * Checked exception base that only forwards a message, and optionally a cause, to Exception;
 * AppException builds on it.
 */
package com.melvavio.exception;

/**
 * Root of the application's checked exceptions.
 */
public class MelvavioException extends Exception {

	private static final long serialVersionUID = 1L;

	public MelvavioException(String message) {
		super(message);
	}

	public MelvavioException(String message, Throwable cause) {
		super(message, cause);
	}
}
