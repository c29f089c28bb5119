package com.melvavio.ebank.business.common;

/**
 * Base of the classes holding CommQuery translators: static methods
 * m(ICommonQueryBaseBean, String value, ServletRequest) that give the text shown for a value.
 */
public class CQMethod {
}
