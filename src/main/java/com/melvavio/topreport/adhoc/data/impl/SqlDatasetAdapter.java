/*
 * Runs one raw SQL string over JDBC connections taken from ConnectionFactory and returns the rows
 * as JSON objects. The constructor records which $P{...} query parameters and $S{...} system
 * parameters the SQL names. createRealSql then builds the statement for each call: query
 * parameters become bound "?" values, and system parameter values are pasted into the text. query
 * and count both start from that statement. The overloads that take a field list return null, and
 * the iterators and getPageSupport throw UnsupportedOperationException.
 */
package com.melvavio.topreport.adhoc.data.impl;

import com.melvavio.topreport.adhoc.data.DatasetAdapter;
import com.melvavio.topreport.adhoc.exception.AdhocException;
import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;
import com.melvavio.topreport.adhoc.test.ConnectionFactory;
import com.melvavio.topreport.common.ReportParamUtils;
import com.melvavio.topreport.common.ReportPatternUtils;
import com.melvavio.topreport.common.impl.DataFetchUtils;
import com.melvavio.topreport.common.impl.DataIterator;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetParam;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class SqlDatasetAdapter implements DatasetAdapter {
	private static final Log log = LogFactory.getLog(SqlDatasetAdapter.class);
	protected String sql;
	protected String metaSql;
	Set<String> existParam;
	Set<String> existSysParam;
	private String displayName;
	private String id;
	

	public SqlDatasetAdapter(String sql) {
		// The blank check below throws before any placeholder scanning, so every instance holds
		// non-blank, trimmed SQL.
		this.sql = StringUtils.strip(sql);
		if(StringUtils.isBlank(sql)){
			throw new AdhocRuntimeException(
					"create SqlDatasetAdapter ERROR:sql is blank.");
		}
		existParam=new HashSet<String>();
		for(String match:ReportPatternUtils.searchParameter(this.sql)){
			// substring(3, length-1) strips the "$P{" and "}" around a match, so "$P{userId}"
			// gives "userId"; the sets keep each name only once.
			existParam.add(match.substring(3, match.length()-1));
		}
		existSysParam=new HashSet<String>();
		for(String match:ReportPatternUtils.searchSystemParameter(this.sql)){
			existSysParam.add(match.substring(3, match.length()-1));
		}
	}

	/**
	 * The display name defaults to the id.
	 */
	public SqlDatasetAdapter(String sql,String metaSql,String id) {
		this(sql);
		this.metaSql=metaSql;
		this.id=id;
		this.displayName=id;
	}
	/**
	 * Note the argument order differs from the three-argument constructor: the id comes first
	 * here, and the name replaces the default display name.
	 */
	public SqlDatasetAdapter(String id,String name,String sql,String metaSql) {
		this(sql,metaSql,id);
		this.displayName=name;
		

	}

	private String createRealSql(Map<String, Object> params,Map<String, Object> systemParams,List<Object> values){


			String realSql = String.valueOf(sql);
			// each $P{name}, quoted or not, becomes a bound parameter, in the order they occur
			for (String name : existParam) {
				realSql = realSql.replaceAll("('?)\\$P\\{" + name + "\\}\\1", "?");
			}
			// One value is added for each match searchParameterToList returns, and the values are
			// bound by position, so their number and order must match the "?" marks in the
			// rewritten SQL. A null params map binds null for every "?".
			for (String match : ReportPatternUtils.searchParameterToList(sql)) {
				values.add(params != null ? params.get(match.substring(3, match.length() - 1)) : null);
			}
			// A system value is pasted into the text as a string, and a missing value becomes an
			// empty string. quoteReplacement keeps any "$" or "\" in the value literal.
			// systemParams must not be null whenever the SQL contains a $S placeholder.
			for (String name : existSysParam) {
				Object value = systemParams.get(name);
				realSql = realSql.replaceAll("\\$S\\{" + name + "\\}", Matcher.quoteReplacement(String
						.valueOf(value != null ? value : "")));
			}
			if(log.isDebugEnabled()){
				log.debug(SqlDatasetAdapter.class.getSimpleName()+" SQL: "+realSql);
			}
			
			return realSql;
	
	}; 
	@Override
	public List<?> query(Map<String, Object> params) throws AdhocException {
		return query(params,ReportParamUtils.getCurrentSystemParameter(),Integer.MAX_VALUE);
	}


	@Override
	public List<TRpDatasetField> getFields() {
		List<TRpDatasetField> fields = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		try {
			conn = ConnectionFactory.getConnection();
			// metaSql, when present, is run only to read column metadata; otherwise the main SQL
			// is run as written, with its placeholders still in it.
			String tmpSql=StringUtils.isNotBlank(metaSql)?metaSql:sql;
			stmt = conn.createStatement();

			resultSet = stmt.executeQuery(tmpSql);

			ResultSetMetaData md = resultSet.getMetaData();
			fields = DataFetchUtils.getFieldByMeta(md);

		} catch (Exception e) {

			// Any failure is logged and leaves fields null rather than being thrown.
			if (log.isErrorEnabled()) {
				log.error("get dataset fields ERROR", e);
			}
		} finally {
			DataFetchUtils.closeAndLog(log, conn, stmt, resultSet);
		}
		return fields;
	}

	@Override
	public List<TRpDatasetParam> getParams() {
		List<TRpDatasetParam> params=new ArrayList<TRpDatasetParam>();
		// One parameter per distinct $P name, with the name also used as its description; the
		// order follows the HashSet and is not defined.
		for(String name:existParam){
			TRpDatasetParam param=new TRpDatasetParam();
			param.setDesc(name);
			param.setName(name);
			params.add(param);
		}
		return params;
	}

	@Override
	public List<?> query(Map<String, Object> params, Map<String, Object> systemParams,int limit) throws AdhocException {
		List<Object> values = new ArrayList<Object>();
		String queryString = createRealSql(params,systemParams,values);

		Connection conn = null;

		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		JSONArray jsonArray = new JSONArray();
		try {
			conn = ConnectionFactory.getConnection();
			stmt = conn.prepareStatement(queryString);
			for (int i = 0; i < values.size(); i++) {
				stmt.setObject(i + 1, values.get(i));
			}
			resultSet = stmt.executeQuery();
			ResultSetMetaData metadata = resultSet.getMetaData();

			// next() is called before limit is checked, so with limit 2 exactly two rows are
			// added; limit 0 or less yields an empty array.
			while (resultSet.next() && limit-- > 0) {
				JSONObject row = new JSONObject();
				int columnCount = metadata.getColumnCount();
				for (int i = 1; i <= columnCount; i++) {

					// Prefixing "class " makes the driver's class name comparable with
					// Class.toString(), for example "class java.lang.Integer". Integer and Float
					// columns are read as numbers, where SQL NULL becomes 0, and every other
					// column is read as a string.
					String columnClassName = new StringBuilder("class ")
							.append(metadata.getColumnClassName(i)).toString();
					String colName = metadata.getColumnName(i);

					if (columnClassName.equals(Integer.class.toString())) {
						row.put(colName, resultSet.getInt(i));
					} else if (columnClassName.equals(Float.class.toString())) {
						row.put(colName, resultSet.getFloat(i));
					} else {
						row.put(colName, resultSet.getString(i));
					}
				}
				jsonArray.add(row);
			}

		} catch (SQLException e1) {
			throw new AdhocException("query sql data ERROR:",e1);
		} finally {

			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException e) {
					throw new AdhocException(e);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					throw new AdhocException(e);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					throw new AdhocException(e);
				}
			}
		}

		return jsonArray;
	
	}

	@Override
	public DataIterator<?> iterator(Map<String, Object> params,
			Map<String, Object> systemParams, int limit)
			throws AdhocException {
		throw new UnsupportedOperationException();
	}

	@Override
	public DataIterator<?> iterator(Map<String, Object> params)
			throws AdhocException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getId() {
		return id;
	}
	@Override
	public int count(Map<String, Object> params, Map<String, Object> systemParams,
			int limit) throws AdhocException {
		// As in DatasetAdapterImpl.count, the paging values are widened to the full range so that
		// $S{PAGE_...} text in the SQL selects every row, then restored on the caller's map.
		Object pageNoBackup=systemParams.get("PAGE_NO");
		Object pageSizeBackup=systemParams.get("PAGE_SIZE");
		Object pageStartBackup=systemParams.get("PAGE_START");
		Object pageEndBackup=systemParams.get("PAGE_END");
		
		systemParams.put("PAGE_NO",0);
		systemParams.put("PAGE_SIZE",Integer.MAX_VALUE);
		systemParams.put("PAGE_START",0);
		systemParams.put("PAGE_END",Integer.MAX_VALUE);
		List<Object> values = new ArrayList<Object>();
		String queryString = createRealSql(params, systemParams, values);
		Connection conn = ConnectionFactory.getConnection();
		int count=DataFetchUtils.count(queryString, values.toArray(), conn);
		
		systemParams.put("PAGE_NO",pageNoBackup);
		systemParams.put("PAGE_SIZE",pageSizeBackup);
		systemParams.put("PAGE_START",pageStartBackup);
		systemParams.put("PAGE_END",pageEndBackup);
		// The result is capped at limit, so a count of 40 with limit 25 returns 25.
		return count>limit?limit:count;
	}

	@Override
	public List<?> query(List<TRpDatasetField> fields,Map<String, Object> params,Map<String, Object> systemParams, int limit)
			throws AdhocException {
		return null;
	}

	@Override
	public DataIterator<?> iterator(List<TRpDatasetField> fields,Map<String, Object> params,Map<String, Object> systemParams, int limit)
			throws AdhocException {
		return null;
	}

	@Override
	public int getPageSupport() {
		throw new UnsupportedOperationException("unsupport get page support info.");
	}


}
