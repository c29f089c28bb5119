/*
 * Turns report SQL written with iBATIS dynamic tags and #name#, $P{name} or $S{name} placeholders
 * into plain JDBC SQL plus an ordered parameter array. getAdapter scans the text with PATTERN
 * through searchParams, rewrites $P and $S tokens into iBATIS #name# form, and gathers each name's
 * value from the request params or the system params. The constructor then runs init, which
 * splices the SQL into a bundled sqlmap template and writes it to a temporary file. init builds an
 * iBATIS client over that file and renders statement "test" against the merged map. getSql and
 * getRealParams return what init stored, and convertSql wraps getAdapter when only the SQL is
 * wanted.
 */
package com.melvavio.topreport.common.impl.ibatis;

import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.ReportParamUtils;
import com.melvavio.topreport.common.ReportPatternUtils;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;
import com.ibatis.sqlmap.engine.mapping.parameter.BasicParameterMap;
import com.ibatis.sqlmap.engine.mapping.parameter.ParameterMapping;
import com.ibatis.sqlmap.engine.mapping.sql.Sql;
import com.ibatis.sqlmap.engine.mapping.statement.MappedStatement;
import com.ibatis.sqlmap.engine.scope.RequestScope;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ibatis动态sql适配器，此类使参数以非pojo的形式传递。<br>
 * 
 */
public class DynamicSqlAdapter {
    private static final Log log         = LogFactory.getLog(DynamicSqlAdapter.class);

    private static final String SQL_MAP_FILE = "sqlmap.xml";

    private static final String SQL_MAP_CONFIG = "SqlMapConfig.xml";

    /**
     * Compiled once in the static block below and shared by every call to searchParams.
     */
    private static Pattern PATTERN = null;

    /** 待解析的sql */
    String                                query;

    /** 参数 */
    Map<String, Object>                   paramsMap;

    /**
     * SQL rendered by init, with each bound value left as a JDBC ? placeholder.
     */
    String                                resultSql;

    /**
     * Values for the ? placeholders of resultSql, in placeholder order, filled by init.
     */
    Object[]                              resultParams;

    /**
     * A fresh UUID per instance keeps adapters built at the same time from writing to the same
     * temporary map file.
     */
    String                                tmpSqlFileName = ReportConfigUtils.TMP_DIR + UUID.randomUUID() + ".xml";

    static {
    	String regex = "#[\u4e00-\u9fa5\\w]+#|\\$[PS]?\\{[a-zA-Z0-9_]+\\}";
        PATTERN = Pattern.compile(regex);
    }

    /**
     * Private, so instances come only from getAdapter; init runs here so the getters hold results
     * as soon as construction returns, and any checked exception from it is rethrown wrapped in
     * RuntimeException.
     */
    private DynamicSqlAdapter(String query, Map<String, Object> params) {
        this.query = query;
        this.paramsMap = params;
        try {
            this.init();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void init() throws Exception {
        InputStream input = null;
        FileWriter writer = null;
        BufferedReader bufferedReader = null;
        File sqlMapFile = null;
        try {
            // The sqlmap.xml template is read relative to this class's package, and the query is
            // spliced in as raw text, so its dynamic tags become part of the XML map.
            input = DynamicSqlAdapter.class.getResourceAsStream(SQL_MAP_FILE);
            bufferedReader = new BufferedReader(new InputStreamReader(input));
            String content = IOUtils.toString(bufferedReader);
            content = StringUtils.replace(content, "${YOUR_QUERY}", this.query);

            // An old file at the same path is removed first so that createNewFile starts from an
            // empty file.
            sqlMapFile = new File(this.tmpSqlFileName);
            if (sqlMapFile.exists()) {
                sqlMapFile.delete();
            }
            sqlMapFile.createNewFile();
            writer = new FileWriter(sqlMapFile);
            writer.write(content);
        }
        catch (Exception e) {
            // On failure the partial file is removed before rethrowing; on success it has to
            // survive until the client below has parsed it.
            if (sqlMapFile != null && sqlMapFile.exists()) {
                sqlMapFile.delete();
            }
            throw e;
        }
        finally {
            if (input != null) {
                input.close();
            }
            if (writer != null) {
                writer.close();
            }
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }

        // 创建SqlMapClientImpl
        Reader configReader = null;
        String content = null;
        try {
            configReader = new BufferedReader(new InputStreamReader(DynamicSqlAdapter.class
                    .getResourceAsStream(SQL_MAP_CONFIG)));
            content = IOUtils.toString(configReader);
            // Points the config at the temporary map file, so the client built next loads the
            // spliced query.
            content = content.replace("${SQL_MAP_FILE}", this.tmpSqlFileName);
        }
        catch (Exception e) {
            if (sqlMapFile.exists()) {
                sqlMapFile.delete();
            }
            throw e;
        }
        finally {
            if (configReader != null) {
                configReader.close();
            }
        }

        Reader clientReader = null;
        try {
            clientReader = new InputStreamReader(new ByteArrayInputStream(content.getBytes()));
            
            Properties tmpProp = new Properties();
            tmpProp.put("driverClassName", "java.lang.String");

            SqlMapClientImpl client = (SqlMapClientImpl) SqlMapClientBuilder.buildSqlMapClient(
            															clientReader,tmpProp);
            MappedStatement statement = client.getMappedStatement("test");

            statement.getParameterMap();
            Sql sql = statement.getSql();

            // A hand-made RequestScope lets the dynamic Sql be rendered without running the
            // statement against a database.
            RequestScope requestScope = new RequestScope();
            requestScope.setSql(sql);
            requestScope.setStatement(statement);

            // Rendering evaluates the dynamic tags against paramsMap; the parameter map taken from
            // the same scope and map holds one mapping for each ? left in the SQL.
            this.resultSql = sql.getSql(requestScope, this.paramsMap);
            BasicParameterMap parameterMap = (BasicParameterMap) sql.getParameterMap(requestScope, this.paramsMap);
            this.resultParams = new Object[parameterMap.getParameterCount()];

            // Each slot takes the value of its own name, so a name used twice fills both slots.
            ParameterMapping[] mappings = parameterMap.getParameterMappings();
            for (int idx = 0; idx < mappings.length; idx++) {
                this.resultParams[idx] = this.paramsMap.get(mappings[idx].getPropertyName());
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            // The temporary file is deleted here whether or not rendering succeeded.
            if (sqlMapFile.exists()) {
                sqlMapFile.delete();
            }
            if (clientReader != null) {
                clientReader.close();
            }
        }

        // Logs the query init received, after the ^p removal and token rewriting, beside the
        // rendered SQL.
        if (log.isDebugEnabled()) {
            log
                    .debug("####dynamic SQL adapter####\n" + "before: " + query + "\n" + "after: "
                            + resultSql);
        }
    }

    public String getSql() {
        return this.resultSql;
    }

    public Object[] getRealParams() {
        return this.resultParams;
    }

    /**
	 * 转换动态sql。
	 * @param dynamicSql
	 * @param params
	 * @return
	 */
    public static final String convertSql(String dynamicSql, Map<String, Object> params, Map<String, Object> sysMap){
    	// Tokens are kept as written (isOriginal true), so #name# stays #name# and takes its value
    	// from params.
    	List<String> tokens = searchParams(dynamicSql, true);
    	return convertSql(dynamicSql, tokens, params, sysMap);
    }
    
    /**
     * 转换动态sql。
     * @param dynamicSql
     * @param tokens 匹配到的token列表
     * @param params
     * @return
     */
    public static final String convertSql(String dynamicSql, List<String> tokens, 
    		Map<String, Object> params, Map<String, Object> sysMap) {
        // Only the SQL is returned; the bound values from getRealParams are not passed back.
        DynamicSqlAdapter adapter = getAdapter(dynamicSql, tokens, params, sysMap);
        return adapter.getSql();
    }
    
    /**
     * 将第一个参数为可以用ibatis解析的动态sql，第二个参数匹配到的token列表，
     * 第三个map是sql参数的值,第四个map是系统参数的值，
     * 解析返回一个DynamicSqlAdapter
     * @param dynamicSql 传入的sql
     * @param tokens 要匹配到的token列表
     * @param params sql参数的值
     * @param sysMap 系统参数的值
     * @return
     */
    public static final DynamicSqlAdapter getAdapter(String dynamicSql, List<String> tokens, 
    		Map<String, Object> params, Map<String, Object> sysMap){
        // 去除^p标志
        String tmpSql = String.valueOf(StringUtils.remove(dynamicSql, "^p"));
        // 匹配到的值
        Map<String, Object> valueMap = new HashMap<String, Object>();
        // Tokens that start with none of #, $P{ or $S{, such as ${name}, match no branch, so they
        // are left in the SQL and no value is collected.
        for (String token : tokens) {
        	if (token.startsWith("#")) {
        		// Strips the delimiters, e.g. "#a#" gives "a"; for $P{ and $S{ tokens the name
        		// starts at index 3.
        		String name = token.substring(1, token.length() - 1);
        		// The first token for a name decides its value: with "$P{x} or $S{x}" both become
        		// #x#, but x is read from params, not sysMap.
        		if(!valueMap.containsKey(name)) {
                    valueMap.put(name, params.get(name));
                }
        	} else if (token.startsWith("$P{")) {
        		String name = token.substring(3, token.length() - 1);
        		if(!valueMap.containsKey(name)) {
                    valueMap.put(name, params.get(name));
                }
        		// 替换
        		tmpSql = tmpSql.replaceAll("\\$P\\{" + name + "\\}"
        				, "#" + name + "#");
        	} else if (token.startsWith("$S{")) {
        		// System tokens read from sysMap and are rewritten to #name# like $P tokens, so
        		// both kinds end up as bound parameters rather than literal text.
        		String name = token.substring(3, token.length() - 1);
        		if(!valueMap.containsKey(name)) {
                    valueMap.put(name, sysMap.get(name));
                }
        		// PATTERN limits these names to ASCII letters, digits and underscore, so the name
        		// brings no regex metacharacters into the pattern built here.
        		tmpSql = tmpSql.replaceAll("\\$S\\{" + name + "\\}"
        				, "#" + name + "#");
        	} 
        }
        // The dynamic tags see every param; each token's name takes the value collected above.
        Map<String, Object> paramsMap = new HashMap<String, Object>(params);
        // Because valueMap is applied last, a $S{name} value replaces a same-named entry of
        // params, and a token name found in neither map is set to null.
        paramsMap.putAll(valueMap);
        return new DynamicSqlAdapter(tmpSql, paramsMap);
    }

    /**
     * 将第一个参数为可以用ibatis解析的动态sql，第二个map是sql参数的值,第三个map是系统参数的值，
     * 解析返回一个DynamicSqlAdapter
     * @param dynamicSql 传入的sql
     * @param params sql参数的值
     * @param sysMap 系统参数的值
     * @return
     */
    public static final DynamicSqlAdapter getAdapter(String dynamicSql, Map<String, Object> params, Map<String, Object> sysMap){
        // Same steps as the overload that takes tokens, except that the tokens are found here with
        // isOriginal true.
        List<String> tokens = searchParams(dynamicSql, true);
        // 去除^p标志
        String tmpSql = String.valueOf(StringUtils.remove(dynamicSql, "^p"));
        // 匹配到的值
        Map<String, Object> valueMap = new HashMap<String, Object>();
        for (String token : tokens) {
        	if (token.startsWith("#")) {
        		String name = token.substring(1, token.length() - 1);
        		if(!valueMap.containsKey(name)) {
                    valueMap.put(name, params.get(name));
                }
        	} else if (token.startsWith("$P{")) {
        		String name = token.substring(3, token.length() - 1);
        		if(!valueMap.containsKey(name)) {
                    valueMap.put(name, params.get(name));
                }
        		// 替换
        		tmpSql = tmpSql.replaceAll("\\$P\\{" + name + "\\}"
        				, "#" + name + "#");
        	} else if (token.startsWith("$S{")) {
        		String name = token.substring(3, token.length() - 1);
        		if(!valueMap.containsKey(name)) {
                    valueMap.put(name, sysMap.get(name));
                }
        		tmpSql = tmpSql.replaceAll("\\$S\\{" + name + "\\}"
        				, "#" + name + "#");
        	} 
        }
        // The dynamic tags see every param; each token's name takes the value collected above.
        Map<String, Object> paramsMap = new HashMap<String, Object>(params);
        paramsMap.putAll(valueMap);
        return new DynamicSqlAdapter(tmpSql, paramsMap);
    }

    /**
     * With isOriginal false each #name# is reported as $P{name}, e.g. "#a# $S{b}" gives "$P{a}"
     * and "$S{b}"; with true every token comes back as matched.
     */
    public static final List<String> searchParams(String dynamicSql, boolean isOriginal) {
        List<String> tokens = new ArrayList<String>();
        List<String> list = ReportPatternUtils.searchToList(PATTERN, dynamicSql);
        for (String token:list) {
        	if (isOriginal || !token.startsWith("#")) {
        		tokens.add(token);
        	} else {
        		tokens.add("$P{" + token.substring(1, token.length()-1) + "}");
        	}
        }
        return tokens;
    }

    /**
     * Sample run: param1 is 2, above compareValue 1, and param2 is non-empty, so both conditions
     * render, $P{param2} becomes a bound ?, and realParams prints [2,"a"].
     */
    public static void main(String[] args) {
        String dynamicSql = "select id,name from t_user <dynamic prepend=\"WHERE\"><isGreaterThan prepend=\"AND\" property=\"param1\" compareValue=\"1\"> id=#param1# </isGreaterThan><isNotEmpty prepend=\"AND\" property=\"param2\"> name like $P{param2} </isNotEmpty></dynamic>";
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        
        parameterMap.put("param1", 2);
        parameterMap.put("param2", "a");

        DynamicSqlAdapter adapter = getAdapter(dynamicSql,parameterMap, ReportParamUtils.getCurrentSystemParameter());

        System.out.println("before:" + dynamicSql);
        System.out.println("after:" + adapter.getSql());
        System.out.println("realParams:" + JSONArray.fromObject(adapter.getRealParams()).toString());
    }
}
