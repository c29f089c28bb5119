/*
 * Builds runnable SQL text from templates holding $P{name} business parameters, #{name}
 * placeholders and $S{name} system parameters. fillString and fillNull make a test query: they
 * overwrite every $P{} and #{} with a fixed string and fill system parameters for a one-row page.
 * fillParam first, when given a values list, turns $P{} tokens outside string literals into ? and
 * collects their values in order. It then replaces the remaining $P{} and $S{} tokens with their
 * values as text, using empty text for null.
 */
package com.melvavio.topreport.common;

import com.melvavio.topreport.adhoc.data.impl.SqlDatasetAdapter;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FillParam2Sql {

	private static final Log log = LogFactory
			.getLog(FillParam2Sql.class);

	public static String fillNull(String sql) {
		return fillString(sql, "1");
	}
	public static String fillString(String sql, String str) {
		if (StringUtils.isBlank(sql)) {
			return sql;
		}
		String result = null;
		if(StringUtils.isNotBlank(sql)) {
			Map<String, Object> sysMap = ReportParamUtils
				.getCurrentSystemParameter();
			// A one-row page starting at 0, so $S{PAGE_...} tokens in a test query get numbers
			// rather than empty text.
			sysMap.put("PAGE_NO", 0);
			sysMap.put("PAGE_SIZE", 1);
			sysMap.put("PAGE_START", 0);
			sysMap.put("PAGE_END", 1);

			// 将业务参数占位符替换为指定字符串
			String testSql = sql.replaceAll("(\\$[P]|#)\\{(.*?)\\}", Matcher.quoteReplacement(str));
			// An empty business map is enough because no $P{} tokens are left; only system
			// parameters get filled.
			result = fillParam(testSql,MapUtils.EMPTY_MAP, sysMap);
		}
		return  result;
	}

	public static String fillParam(String sql, Map<String, Object> param,
			Map<String, Object> sys) {
		return fillParam(sql, param, sys, null);
	}

	/**
	 * 业务参数$P{name}单独出现或单独在引号中时，替换为?并把参数值依次加入values，由调用者绑定
	 */
	public static String fillParam(String sql, Map<String, Object> param,
			Map<String, Object> sys, List<Object> values) {
		if (StringUtils.isBlank(sql)) {
			return sql;
		}

		String re = String.valueOf(sql);
		if (values != null) {
			// The first alternative takes the quotes too, so '$P{x}' becomes a bare ?. Group 1 or
			// group 2 holds the name, depending on which alternative matched.
			Matcher m = Pattern.compile("'\\$P\\{([a-zA-Z0-9_]+)\\}'|\\$P\\{([a-zA-Z0-9_]+)\\}").matcher(re);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				Object value = (param == null ? null : param.get(m.group(1) != null ? m.group(1) : m.group(2)));
				// A match is bound only when an even number of quotes comes before it, that is,
				// when it is not inside an open string literal. In "a = '$P{x}' and b like
				// '%$P{y}%'", the first match has 0 quotes before it, becomes ? and adds x's
				// value. $P{y} has 3 quotes before it, so it is skipped and left as text.
				if (StringUtils.countMatches(re.substring(0, m.start()), "'") % 2 == 0) {
					values.add(value == null ? "" : value);
					m.appendReplacement(sb, "?");
				}
			}
			// appendTail copies unmatched text, including skipped matches, unchanged.
			re = m.appendTail(sb).toString();
		}

		// Tokens are found in the original sql. Names already turned into ? have nothing left to
		// replace, while skipped ones are filled in inline here.
		Set<String> existParam = ReportPatternUtils.searchParameter(sql);
		for (String token : existParam) {
			String s = token.substring("$P{".length(),
					token.length() - 1);
			Object value = (param == null ? null : param.get(s));
			re = re.replaceAll("\\$P\\{" + s + "\\}", Matcher.quoteReplacement(String
					.valueOf(value == null ? "" : value)));
		}

		Set<String> existSysParam = ReportPatternUtils.searchSystemParameter(sql);
		for (String token : existSysParam) {
			String s = token.substring("$S{".length(),
					token.length() - 1);
			// sys is read without a null check, so it must be non-null whenever the SQL holds $S{}
			// tokens.
			Object value = sys.get(s);
			re = re.replaceAll("\\$S\\{" + s + "\\}", Matcher.quoteReplacement(String
					.valueOf(value == null ? "" : value)));
		}

		if (log.isDebugEnabled()) {
			log.debug(SqlDatasetAdapter.class.getSimpleName() + " SQL: " + re);
		}

		return re;
	}

}
