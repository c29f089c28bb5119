package com.melvavio.topreport.common;

import com.melvavio.topreport.adhoc.data.impl.SqlDatasetAdapter;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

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
			sysMap.put("PAGE_NO", 0);
			sysMap.put("PAGE_SIZE", 1);
			sysMap.put("PAGE_START", 0);
			sysMap.put("PAGE_END", 1);

			// 将业务参数占位符替换为指定字符串
			String testSql = sql.replaceAll("(\\$[P]|#)\\{(.*?)\\}", Matcher.quoteReplacement(str));
			result = fillParam(testSql,MapUtils.EMPTY_MAP, sysMap);
		}
		return  result;
	}

	public static String fillParam(String sql, Map<String, Object> param,
			Map<String, Object> sys) {
		if (StringUtils.isBlank(sql)) {
			return sql;
		}

		String re = String.valueOf(sql);

		Set<String> existParam = ReportPatternUtils.searchParameter(sql);
		for (String foo : existParam) {
			String s = foo.substring("$P{".length(),
					foo.length() - 1);
			Object bar = (param == null ? null : param.get(s));
			re = re.replaceAll("\\$P\\{" + s + "\\}", Matcher.quoteReplacement(String
					.valueOf(bar == null ? "" : bar)));
		}

		Set<String> existSysParam = ReportPatternUtils.searchSystemParameter(sql);
		for (String foo : existSysParam) {
			String s = foo.substring("$S{".length(),
					foo.length() - 1);
			Object bar = sys.get(s);
			re = re.replaceAll("\\$S\\{" + s + "\\}", Matcher.quoteReplacement(String
					.valueOf(bar == null ? "" : bar)));
		}

		if (log.isDebugEnabled()) {
			log.debug(SqlDatasetAdapter.class.getSimpleName() + " SQL: " + re);
		}

		return re;
	}

}
