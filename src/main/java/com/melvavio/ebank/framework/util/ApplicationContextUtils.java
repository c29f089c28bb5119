/*
 * Keeps the Spring context in a static field that Spring fills through setApplicationContext when
 * this bean is created; the static getters read that field.
 */
package com.melvavio.ebank.framework.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Holds the application's Spring context; registered as a bean in applicationContext.xml.
 */
public class ApplicationContextUtils implements ApplicationContextAware {

	private static ApplicationContext context;

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	public static ApplicationContext getContext() {
		return context;
	}

	/**
	 * Before the context has been set the field is still null, so this throws a
	 * NullPointerException.
	 */
	public static Object getBean(String name) {
		return context.getBean(name);
	}
}
