/*
 * Evaluates one JSEL expression that refers to report fields and system parameters through
 * placeholder tokens. The constructor finds those tokens with ReportPatternUtils, renames each to
 * a variable $0, $1 and so on (fields first, then system parameters), records name-to-variable
 * pairs in fieldMap or sysMap, and compiles the rewritten text once through a shared factory. Each
 * eval overload builds a fresh variable map from a record map, a ResultSet row, system parameters
 * alone or nothing, passing values through processValue so nulls follow the configured strategy.
 */
package com.melvavio.topreport.adhoc.print.expression;

import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;
import com.melvavio.topreport.adhoc.print.jasper.record.JRARecord;
import com.melvavio.topreport.common.ReportPatternUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xidea.el.Expression;
import org.xidea.el.ExpressionFactory;
import org.xidea.el.impl.ExpressionFactoryImpl;

/**
 * 表达式引擎
 * 
 * @param <T> 表达式执行结果的类型
 * @version v1.0
 * 
 */
public class ExpressionEngine<T> {
    /**
     * Log日志对象
     */
    private static final transient Log log = LogFactory
            .getLog(ExpressionEngine.class);
    /**
     * JSEL表达式工厂
     */
    private static ExpressionFactory EXPRESSION_FACTORY = new ExpressionFactoryImpl();
    /**
     * JSEL表达式对象
     */
    private Expression jselExpression;
    /**
     * 报表中数据库字段->表达式中字段
     */
    private Map<String, String> fieldMap;
    /**
     * 系统参数->系统参数对应表达式中字段
     */
    private Map<String, String> sysMap;
    /**
     * 空值转换策略
     */
    private int nullStrategy = NULL_STRATEGY_NULL;
    /**
     * 空值转换策略:空值
     */
    public static final int NULL_STRATEGY_NULL = 1;
    /**
     * 空值转换策略:0
     */
    public static final int NULL_STRATEGY_ZERO = 2;
    /**
     * 空值转换策略:空字符串
     */
    public static final int NULL_STRATEGY_BLANK_STRING = 3;

    /**
     * 配置表达式空值处理策略
     * 
     * @param strategy 空值处理策略
     */
    public void setNullStrategy(int strategy) {
        // Any int is stored; values other than 2 and 3 act as NULL_STRATEGY_NULL in processValue.
        // Each eval reads the current value, so a change takes effect on the next call.
        this.nullStrategy = strategy;
    }

    /**
     * 创建引擎对象
     * 
     * @param expressionStr
     *            origin expression
     */
    public ExpressionEngine(String expressionStr) {
        // count runs across both loops, so field and system parameter variables never share a
        // number; for example two fields and one parameter give $0, $1 and $2.
        int count = 0;
        this.fieldMap = new HashMap<String, String>();
        this.sysMap = new HashMap<String, String>();
        // 使用两种数组用于StringUtils.replaceEach操作
        List<String[]> arr = new ArrayList<String[]>();
        // 查找所有字段名，去掉前2位与末位得到字段名
        for (String field : ReportPatternUtils.searchField(expressionStr)) {
            String seed = new StringBuilder("$").append(
                    String.valueOf(count++)).toString();
            // The stripped name is the key later used to look the value up in a record, row or
            // parameter map.
            fieldMap.put(field.substring(2, field.length() - 1), seed);
            arr.add(new String[] { field, seed });
        }
        // 查找所有系统参数，去掉前3位与末位得到参数名
        for (String field : ReportPatternUtils
                .searchSystemParameter(expressionStr)) {
            String seed = new StringBuilder("$")
                    .append(String.valueOf(count++)).toString();
            sysMap.put(field.substring(3, field.length() - 1), seed);
            arr.add(new String[] { field, seed });
        }
        // The pairs are split into parallel arrays so entry i of searchArr is replaced by entry i
        // of replaceArr; replaceEach swaps all tokens in one pass and does not rescan inserted
        // text, so a new $n is never itself replaced.
        int len = arr.size();
        String[] searchArr = new String[len];
        String[] replaceArr = new String[len];
        int i = 0;
        for (String[] pair : arr) {
            searchArr[i] = pair[0];
            replaceArr[i] = pair[1];
            i++;
        }
        // 获取新的表达式
        String newExpr = StringUtils
                .replaceEach(expressionStr, searchArr, replaceArr);
        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder("new expression created:").append(
                    newExpr).toString());
        }
        // 生成表达式对象
        this.jselExpression = EXPRESSION_FACTORY.create(newExpr);
    }

    /**
     * 表达式求值
     * 
     * @param sysParam
     *            系统参数
     * @param record
     *            记录，用于取字段值
     * @return 表达式求值结果
     */
    public T eval(Map<String, Object> sysParam, Map<String, Object> record) {
        // Every field variable gets a value: a null record or a key absent from it yields
        // processValue(null), so with NULL_STRATEGY_ZERO a missing field binds its variable to 0.
        Map<String, Object> params = new HashMap<String, Object>();
        Map.Entry<String, String> entry = null;
        // 处理数据库字段
        for (Iterator<Map.Entry<String, String>> it = fieldMap.entrySet().iterator(); it
                .hasNext();) {
            entry = it.next();
            params.put(entry.getValue(), processValue(record == null ? null
                    : record.get(entry.getKey())));
        }
        // 处理系统参数
        for (Iterator<Map.Entry<String, String>> it = sysMap.entrySet().iterator(); it
                .hasNext();) {
            entry = it.next();
            params.put(entry.getValue(), processValue(sysParam == null ? null
                    : sysParam.get(entry.getKey())));
        }
        // The cast is unchecked, so a result of a type other than T only fails where the caller
        // uses it as T.
        return (T) this.jselExpression.evaluate(params);
    }

    /**
     * 表达式求值
     * 
     * @param sysParam
     *            系统参数
     * @return 表达式求值结果
     */
    public T eval(Map<String, Object> sysParam) {
        // Only system parameter variables are bound; field variables get no entry in the map
        // passed to evaluate.
        Map<String, Object> params = new HashMap<String, Object>();
        Map.Entry<String, String> entry = null;
        // 处理系统参数
        for (Iterator<Map.Entry<String, String>> it = sysMap.entrySet().iterator(); it
                .hasNext();) {
            entry = it.next();
            params.put(entry.getValue(), processValue(sysParam == null ? null
                    : sysParam.get(entry.getKey())));
        }
        return (T) this.jselExpression.evaluate(params);
    }

    /**
     * 表达式求值，当前总是返回null
     * 
     * @param sysParam
     *            系统参数
     * @param record
     *            记录
     * @return null
     */
    public T eval(Map<String, Object> sysParam, JRARecord record) {
        return null;
    }

    /**
     * 表达式求值
     * 
     * @param sysParam
     *            系统参数
     * @param row
     *            数据库结果集，用于取字段值
     * @return 表达式求值结果
     */
    public T eval(Map<String, Object> sysParam, ResultSet row) {
        // Each field value is read by column name from the row's current cursor position, so the
        // caller must already have moved the ResultSet onto a row.
        Map<String, Object> params = new HashMap<String, Object>();
        Map.Entry<String, String> entry = null;
        // 处理数据库字段
        for (Iterator<Map.Entry<String, String>> it = fieldMap.entrySet().iterator(); it
                .hasNext();) {
            entry = it.next();
            Object value = null;
            if (row != null) {
                try {
                    value = row.getObject(entry.getKey());
                } catch (SQLException e) {
                    // SQLException is wrapped in the unchecked AdhocRuntimeException, so this
                    // overload declares no checked exception.
                    throw new AdhocRuntimeException(e);
                }
            }
            params.put(entry.getValue(), processValue(value));
        }
        // 处理系统参数
        for (Iterator<Map.Entry<String, String>> it = sysMap.entrySet().iterator(); it
                .hasNext();) {
            entry = it.next();
            params.put(entry.getValue(), processValue(sysParam == null ? null
                    : sysParam.get(entry.getKey())));
        }
        return (T) this.jselExpression.evaluate(params);
    }

    /**
     * 处理字段值用于空值情况
     * 
     * @param obj
     *            原值
     * @return 处理后的值
     */
    private Object processValue(Object obj) {
        // Non-null values pass through unchanged; for null, NULL_STRATEGY_NULL and any
        // unrecognised strategy give null, while for example strategy 3 turns null into an empty
        // string.
        Object result = null;
        if (obj == null) {
            switch (nullStrategy) {
            case NULL_STRATEGY_ZERO:
                result = 0;
                break;
            case NULL_STRATEGY_BLANK_STRING:
                result = "";
                break;
            default:
                break;
            }
        } else {
            result = obj;
        }
        return result;
    }

    /**
     * 表达式计算默认列值值
     * 
     * @return 表达式计算结果
     */
    public T eval() {
        // Binds every field and system parameter variable to processValue(null), so the result is
        // what the expression yields when all inputs take the strategy's null default.
        Map.Entry<String, String> entry = null;
        Map<String, Object> params = new HashMap<String, Object>();
        // 处理数据库字段
        for (Iterator<Map.Entry<String, String>> it = fieldMap.entrySet().iterator(); it
                .hasNext();) {
            entry = it.next();
            params.put(entry.getValue(), this.processValue(null));
        }
        // 处理系统参数
        for (Iterator<Map.Entry<String, String>> it = sysMap.entrySet().iterator(); it
                .hasNext();) {
            entry = it.next();
            params.put(entry.getValue(), this.processValue(null));
        }
        return (T) this.jselExpression.evaluate(params);
    }
}
