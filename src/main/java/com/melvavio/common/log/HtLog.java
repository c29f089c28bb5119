/*
 * Logs a message key and its arguments at info level through the log4j logger of a given class.
 */
package com.melvavio.common.log;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Logger writing a message key with its arguments.
 */
public class HtLog {

	private final Logger logger;

	HtLog(Class<?> clazz) {
		this.logger = Logger.getLogger(clazz);
	}

	public void info(String key, String[] args) {
		logger.info(format(key, args));
	}

	/**
	 * Null args give the key alone; key "k" with args {"a","b"} gives "k [a, b]".
	 */
	static String format(String key, String[] args) {
		return args == null ? key : key + " [" + StringUtils.join(args, ", ") + "]";
	}
}
