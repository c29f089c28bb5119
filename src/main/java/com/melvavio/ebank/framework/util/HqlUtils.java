package com.melvavio.ebank.framework.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HqlUtils {

	private static final Pattern FROM = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE);

	private static final Pattern SELECT = Pattern.compile("^\\s*select\\s+(.+?)\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern ORDER_BY = Pattern.compile("\\border\\s+by\\b.*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Turns a query into the query counting its rows: "select count(*)", or "select count(x)"
	 * for "select x from ...", over the same from and where clauses, without the order by.
	 */
	public static String transferCountHQL(String hql) {
		Matcher from = FROM.matcher(hql);
		if (!from.find()) {
			throw new IllegalArgumentException("no from clause: " + hql);
		}
		String body = ORDER_BY.matcher(hql.substring(from.start())).replaceFirst("");
		Matcher select = SELECT.matcher(hql.substring(0, from.start()));
		String counted = select.matches() ? select.group(1) : "*";
		return "select count(" + counted + ") " + body;
	}
}
