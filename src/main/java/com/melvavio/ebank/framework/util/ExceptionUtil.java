package com.melvavio.ebank.framework.util;

import com.melvavio.ebank.framework.exceptions.CommonException;

/**
 * Raises CommonExceptions; every method always throws.
 */
public class ExceptionUtil {

	public static void throwCommonException(String key) throws CommonException {
		throw new CommonException(key);
	}

	public static void throwCommonException(String key, String[] args) throws CommonException {
		throw new CommonException(key, args);
	}

	/**
	 * @param msg the message
	 * @param code the error code, which becomes the key
	 */
	public static void throwCommonException(String msg, String code) throws CommonException {
		throw new CommonException(code, new String[] { msg });
	}
}
