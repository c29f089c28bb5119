package com.melvavio.ebank.framework.exceptions;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.exception.AppException;

import org.apache.commons.lang.StringUtils;

/**
 * Exception raised by operations and services. The key is an error code (e.g. RPW0103) or a
 * message; the arguments complete it. The message is built from both when it is read, so
 * arguments changed after the exception was made are shown.
 */
public class CommonException extends AppException {

	private static final long serialVersionUID = 1L;

	private final String key;

	private String[] objs;

	public CommonException(String key) {
		super(Module.SYSTEM_MODULE, Rescode.DEFAULT_RESCODE, key);
		this.key = key;
	}

	public CommonException(String key, Throwable cause) {
		super(Module.SYSTEM_MODULE, Rescode.DEFAULT_RESCODE, key, cause);
		this.key = key;
	}

	public CommonException(String key, String[] objs) {
		this(key);
		this.objs = objs;
	}

	public String getKey() {
		return key;
	}

	public String[] getObjs() {
		return objs;
	}

	public void setObjs(String[] objs) {
		this.objs = objs;
	}

	public String getMessage() {
		if (objs == null || objs.length == 0) {
			return key;
		}
		return key + ": " + StringUtils.join(objs, " ");
	}
}
