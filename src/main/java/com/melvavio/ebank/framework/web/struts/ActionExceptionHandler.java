package com.melvavio.ebank.framework.web.struts;

/**
 * Turns an exception into the message shown to the user.
 */
public class ActionExceptionHandler {

	public static String convertErrorMessage(Exception e) {
		Throwable t = e;
		while (t.getMessage() == null && t.getCause() != null) {
			t = t.getCause();
		}
		return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
	}
}
