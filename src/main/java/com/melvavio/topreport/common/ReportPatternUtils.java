/*
 * Finds placeholder tokens in report templates and SQL text using regular expressions. search and
 * searchToList return each whole match, delimiters included. search gives a set without repeats;
 * searchToList gives a list in order of appearance that keeps repeats. The named wrappers fix the
 * pattern to fields ${x}, parameters $P{x}, system parameters $S{x}, or all three. searchParams
 * builds its pattern from a type bit mask instead and returns only the inner names. For normal
 * parameters it also accepts #name# markers.
 */
package com.melvavio.topreport.common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获得正则表达式搜索结果.
 * <p>模板内字段：${field}<br/>模板内参数：$P{param}<br/>系统参数：$S{parameter}
 * 
 * 
 */
public class ReportPatternUtils {
	/**
	 * 搜索模板内字段表达式 \\$\{[a-zA-Z0-9_]+\}
	 */
	private static Pattern FIELD = Pattern.compile("\\$\\{[a-zA-Z0-9_]+\\}");
	
	/**
	 * 搜索sql内使用的系统参数表达式 \\$\S\{[a-zA-Z0-9_]+\}
	 */
	private static Pattern SYSTEM_PARAMETER = Pattern.compile("\\$S\\{[a-zA-Z0-9_]+\\}");
	
	/**
	 * 搜索sql内使用的参数表达式 \\$\P\{[a-zA-Z0-9_]+\}
	 */
	private static Pattern PARAMETER = Pattern.compile("\\$P\\{[a-zA-Z0-9_]+\\}");
	
	/**
	 * 搜索sql内使用的所有表达式 \\$[SP]?\{[a-zA-Z0-9_]+\}
	 */
	private static Pattern ALL = Pattern.compile("\\$[PS]?\\{[a-zA-Z0-9_]+\\}");
	
	/**
	 * 从模板中表达式中获得参数
	 * @param pattern 根据指定表达式
	 * @param expression 搜索表达式
	 * @return 根据指定表达式搜索到结果
	 */
	public static Set<String> search(Pattern pattern, String expression){
		// The HashSet drops repeats and loses order. "$P{a} $P{a} $P{b}" gives {"$P{a}", "$P{b}"},
		// while searchToList gives all three matches in order.
		Set<String> set = new HashSet<String>();
		Matcher m = pattern.matcher(expression);
		while(m.find()){
			set.add(m.group());
		}
		
		return set;
	}
	
	public static List<String> searchToList(Pattern pattern, String expression){
		List<String> li = new ArrayList<String>();
		Matcher m = pattern.matcher(expression);
		while(m.find()){
			li.add(m.group());
		}
		
		return li;
	}
	
	/**
	 * 返回模板内字段：${field}，列表保留重复项，集合合并相同字段
	 * @param expression 搜索表达式
	 * @return
	 */
	public static List<String> searchFieldToList(String expression){
		return searchToList(FIELD, expression);
	}
	public static Set<String> searchField(String expression){
		return search(FIELD, expression);
	}
	
	/**
	 * 返回模板内参数：$P{param}，列表保留重复项，集合合并相同参数
	 * @param expression 搜索表达式
	 * @return
	 */
	public static List<String> searchParameterToList(String expression){
		return searchToList(PARAMETER, expression);
	}
	public static Set<String> searchParameter(String expression){
		return search(PARAMETER, expression);
	}
	
	/**
	 * 返回系统内参数：$S{parameter}，列表保留重复项，集合合并相同参数
	 * @param expression 搜索表达式
	 * @return
	 */
	public static List<String> searchSystemParameterToList(String expression){
		return searchToList(SYSTEM_PARAMETER, expression);
	}
	public static Set<String> searchSystemParameter(String expression){
		return search(SYSTEM_PARAMETER, expression);
	}
	
	/**
	 * 返回模板中所有参数：${field}参数：$P{param}参数：$S{parameter}，列表保留重复项，集合合并相同参数
	 * @param expression 搜索表达式
	 * @return
	 */
	public static List<String> searchAllToList(String expression){
		return searchToList(ALL, expression);
	}
	public static Set<String> searchAll(String expression){
		return search(ALL, expression);
	}
	
	/**
	 * Bit flags for searchParams. PARAM_ALL is 1 | 2 = 3, so the only accepted types are 1, 2 and
	 * 3.
	 */
	public static final int PARAM_NORMAL = 1;
	public static final int PARAM_SYSTEM = 2;
	public static final int PARAM_ALL = PARAM_NORMAL | PARAM_SYSTEM;

	/**
	 * 查询模板中包含的有效参数
	 * @param expression 模板
	 * @param type 1:P参数  2:S参数 3:所有参数
	 * @return
	 */
	public static Set<String> searchParams(String expression, int type){
		Set<String> set = new HashSet<String>();
		// The range check rejects 0 and anything above 3, so every accepted type sets at least one
		// bit and pre is never left null.
		if(type < PARAM_NORMAL || type > PARAM_ALL){
			throw new RuntimeException("search type must be 1 or 2 or 3.");
		}
		
		String pre = null;
		String suf = "\\{(.*?)\\}";
		if((type & PARAM_NORMAL) != 0){
			pre = "\\$P";
			// Normal parameters also match #name# markers whose name is made of CJK ideographs or
			// word characters. This alternative sits outside the prefix group, so for type 3 the
			// pattern reads ($P|$S){...} or (#)(name)#.
			suf += "|(#)([\u4e00-\u9fa5\\w]+)#";
		}
		
		if((type & PARAM_SYSTEM) != 0){
			if(pre == null)
			pre = "\\$S";
			else
			pre += "|\\$S";
		}
		
		Pattern p = Pattern.compile("("+pre+")"+suf);
		Matcher m = p.matcher(expression);
		while(m.find()){
			// Group 2 holds a name inside braces and group 4 a name between hashes; whichever
			// alternative did not match is null. For "#_start# and $P{org}" with type 1 the set is
			// {"_start", "org"}.
			String k = m.group(2) == null ? m.group(4) : m.group(2);
			set.add(k);
		}
		
		return set;
	}

	
	/**
	 * Runs searchParams with PARAM_NORMAL on a SQL map fragment whose #_start# and #_end# markers
	 * give {"_start", "_end"}. The result is discarded.
	 */
	public static void main(String[] args) {
		String str = "select * from ORM_REP_KRI_TREND  <dynamic prepend='where'> <isNotEmpty prepend='and' property='_start'>   <![CDATA[HAPPEN_MONTH>= #_start#]]></isNotEmpty>  <isNotEmpty prepend='' property='_end'><![CDATA[HAPPEN_MONTH<= #_end#]]></isNotEmpty> </dynamic> ";
		searchParams(str, PARAM_NORMAL);
	}

	

}
