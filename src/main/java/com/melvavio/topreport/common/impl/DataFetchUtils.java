/*
 * Static JDBC helpers for dataset queries. They turn result set metadata into field definitions
 * with two-character data type codes, read rows into maps or arrays according to those codes,
 * count the rows a query would return, and wrap a query in vendor-specific paging SQL.
 * DATA_TYPE_MAP links a column's Java class to a code, getFieldByMeta assigns those codes, and
 * getObject reads each column by its code, so all three must agree. The public count() closes the
 * connection it is given when it finishes, while the private counters and getPageSql leave
 * connections open.
 */
package com.melvavio.topreport.common.impl;

import com.melvavio.topreport.adhoc.utils.DateFormatUtils;
import com.melvavio.topreport.common.DriverType;
import com.melvavio.topreport.datamng.cache.DatasetCacheEngineFactory;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetField;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataFetchUtils {
	private static final Log log = LogFactory.getLog(DataFetchUtils.class);
	
	/**
	 * Keys are Class.toString() strings, for example "class java.lang.Integer" maps to "02".
	 * Integer and Long share "02", and Double and Float share "01".
	 */
	public static final Map<String,String> DATA_TYPE_MAP = new HashMap<String,String>();
	static{
		Class<?>[] types = {String.class, Integer.class, Double.class, Float.class, 
							Date.class, Timestamp.class, Long.class, Boolean.class};
		String[] typeCodes = {"00", "02", "01", "01", 
							  "04", "05", "02", "06"};
		for(int i=0;i<types.length;i++){
			DATA_TYPE_MAP.put(types[i].toString(), typeCodes[i]);
		}
	}
	
	public static final List<TRpDatasetField> getFields(TRpDataset dataset){
		return DatasetCacheEngineFactory.getInatance().getReadOnly().getAllFields(dataset.getId());
	}
	
	public static final List<TRpDatasetField> getFieldByMeta(ResultSetMetaData meta) throws SQLException{
		List<TRpDatasetField> list = new ArrayList<TRpDatasetField>();
		int count = meta.getColumnCount();
		String name = null;
		int type = 0;
		String typeName = null;
		String desc = null;
		TRpDatasetField field = null;
		for(int i=1;i<=count;i++){
			field = new TRpDatasetField();
			// The lower-cased name is the key getObject later reads the column by, and the label
			// becomes the description, falling back to the name when the label is blank.
			name = meta.getColumnName(i).toLowerCase();
			desc = meta.getColumnLabel(i);
			type = meta.getColumnType(i);
			typeName = meta.getColumnTypeName(i);
			
			field.setName(name);
			field.setDesc(StringUtils.isBlank(desc) ? name : desc);
			
			// Builds the same "class "-prefixed form that Class.toString() gives, so the JDBC
			// column class name matches a map key. A class that is not listed, such as
			// java.math.BigDecimal, falls back to "00", which is read as a string.
			String classKey = new StringBuilder("class ").append(meta.getColumnClassName(i)).toString();
			String dataType = DATA_TYPE_MAP.get(classKey);
			field.setDataType((dataType == null) ? "00" : dataType);
			
			field.setLength(meta.getColumnDisplaySize(i));
			if(log.isDebugEnabled()){
				log.debug(new StringBuilder(name).append(":").append(type).append(":").append(typeName).toString());
			}
			list.add(field);
		}
		return list;
	}
	
	public static final Map<String,Object> getRecordMap(List<TRpDatasetField> fields, ResultSet rs){
		Map<String,Object> record = new HashMap<String,Object>(fields.size());
		String fName = null,fDataType = null;
		for(TRpDatasetField field : fields){
			fName = field.getName();
			fDataType = field.getDataType();
			record.put(fName, getObject(fName, fDataType, rs));
		}
		return record;
	}
	
	/**
	 * Reads one column by name using its code. An unknown or null code leaves null, and any
	 * exception is logged at warn level and also yields null, so one bad column does not abort the
	 * whole row.
	 */
	private static final Object getObject(String fName, String fDataType, ResultSet rs){
		Object obj = null;
		try {
			if(StringUtils.equals(fDataType, "00")){
				obj = rs.getString(fName);	//string
				
			}else if(StringUtils.equals(fDataType, "06")){
				// JDBC primitive getters return false or 0 for SQL NULL, so null booleans and
				// numbers come back as false, 0.0 or 0 rather than null.
				obj = rs.getBoolean(fName); //boolean
				
			}else if(StringUtils.equals(fDataType, "04")){
				Date date = rs.getDate(fName);
				// Dates and timestamps are returned as strings formatted by DateFormatUtils, not
				// as date objects.
				obj = (date == null) ? null : DateFormatUtils.formatOnlyDate(new Date(date.getTime()));		//date
				
			}else if(StringUtils.equals(fDataType, "01")){
				obj = rs.getDouble(fName);	// double
				
			}else if(StringUtils.equals(fDataType, "02")){
				long value = rs.getLong(fName);	//integer, or long beyond the int range
				// A value that is unchanged by a cast to int becomes an Integer, and any other
				// value stays a Long. For example, 42 becomes Integer 42, while 3000000000 casts
				// to -1294967296, differs, and so stays a Long.
				obj = (value == (int) value) ? (Object) Integer.valueOf((int) value) : Long.valueOf(value);
				
			}else if(StringUtils.equals(fDataType, "05")){
				Timestamp timestamp = rs.getTimestamp(fName);
				obj = (timestamp == null) ? null : DateFormatUtils.format1(new Date(timestamp.getTime())); //timestamp
				
			}else if(StringUtils.equals(fDataType, "03")){
				obj = rs.getDouble(fName);	//decimal
				
			}
		} catch (Exception e) {
			if(log.isWarnEnabled()){
				log.warn(new StringBuilder("get resultset object(dataType=").append(fDataType).append(",fieldName=").append(fName).append(") ERROR:").toString(), e);
			}
		}
		return obj;
	}
	
	/**
	 * Reads the same way as getRecordMap but by position, so array index i matches the i-th field
	 * in the list.
	 */
	public static final Object[] getRecord(List<TRpDatasetField> fields, ResultSet rs){
		Object[] record = new Object[fields.size()];
		String fName = null,fDataType = null;
		int i = 0;
		for(TRpDatasetField field : fields){
			fName = field.getName();
			fDataType = field.getDataType();
			record[i++] = getObject(fName, fDataType, rs);
		}
		return record;
	}
	
	/**
	 * 把select列表替换为COUNT(1)来获取总条数
	 */
	private static int countSmart(String sql,Object[] params,Connection conn){
		// Each whitespace character becomes a single space, which keeps the string's length, so
		// indexes found in low also apply to sql.
		final String low = sql.toLowerCase().replaceAll("\\s", " ");
		int total = 0;
		String countSql = null;
		int fromIndex = low.indexOf(" from ");
		// Uses the wrapping count when there is no " from ", when the query has select distinct,
		// or when it has group by, because replacing the select list would change the count in
		// those cases.
		if(fromIndex < 0 || hasDistinct(low) || low.indexOf(" group by ") > -1){
			return countSafe(sql, params, conn);
		}
		// "select a, b from t where x=?" becomes "SELECT COUNT(1)  from t where x=?". Values for
		// placeholders before the first from are then dropped: with two ? in the select list,
		// params [p1,p2,p3] become [p3].
		countSql = new StringBuilder("SELECT COUNT(1) ").append(sql.substring(fromIndex)).toString();
		// 去掉from之前的参数占位符对应的值
		params = ArrayUtils.subarray(params, StringUtils.countMatches(sql.substring(0, fromIndex), "?"), Integer.MAX_VALUE);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(countSql);
			if(params != null){
				final int len = params.length;
				for(int i=0;i<len;i++){
					stmt.setObject(i+1, params[i]);
				}
			}
			rs = stmt.executeQuery();
			LinkedList<Integer> counts=new LinkedList<Integer>();
			// Only the first row is read, so the total is that row's count, or 0 when no row comes
			// back.
			if(rs.next()){
				counts.add(rs.getInt(1));
			}
			int liSize = counts.size();
			if(liSize == 1)
				total = counts.getFirst();
			else if(liSize>1) 
				total = liSize;				
			
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally{
			closeAndLog(log, null, stmt, rs);
		}
		return total;
	}
	
	/**
	 * 用select count(1) from ( select..from.. ) 来获取总条数
	 */
	private static int countSafe(String sql,Object[] params,Connection conn){
		int total = 0;
		// Wraps the whole query as a derived table named p, so parameters bind in their original
		// order: "select a from t where x=?" becomes "select count(1) from (select a from t where
		// x=?) p".
		String countSql = new StringBuilder("select count(1) from (").append(sql).append(") p").toString();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(countSql);
			if(params != null){
				final int len = params.length;
				for(int i=0;i<len;i++){
					stmt.setObject(i+1, params[i]);
				}
			}
			rs = stmt.executeQuery();
			if(rs.next()){
				total = rs.getInt(1);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally{
			closeAndLog(log, null, stmt, rs);
		}
		return total;
	}
	
	/**
	 * With exactly one " union all ", each branch is counted with countSmart and the counts are
	 * summed. Each branch gets the slice of params that matches its number of ?. For example, "a=?
	 * union all b=? and c=?" with [1,2,3] passes [1] to the first branch and [2,3] to the second.
	 * Two or more union alls use countSafe instead.
	 */
	public static int count(String sql,Object[] params,Connection conn){
		int total = 0;
		String low = sql.toLowerCase().replaceAll("\\s", " ");
		final String unionAll = " union all ";
		int unionAllIndex = low.indexOf(unionAll);
		int unionLastIndex = low.lastIndexOf(unionAll);
		try {
			if(unionAllIndex > -1){	//有union all
				if(unionAllIndex == unionLastIndex){	//仅有一个union all
					String[] unionSplit = new String[]{sql.substring(0, unionAllIndex),sql.substring(unionAllIndex+unionAll.length())};	
					int start = 0;
					for(String piece : unionSplit){
						int paramSize = StringUtils.countMatches(piece, "?");
						total += countSmart(piece, ArrayUtils.subarray(params, start, start+paramSize), conn);
						start += paramSize;
					}
				} else{	//多个union all，安全为主
					total = countSafe(sql, params, conn);
				}
			} else{	//无union all，满足计算sql
				total = countSmart(sql, params, conn);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally{
			// The connection is closed even when counting fails, and the failure is rethrown
			// wrapped in a RuntimeException.
			closeAndLog(log, conn, null, null);
		}
		return total;
	}
	/**
	 * Same as count with no bind parameters.
	 */
	public static int count(String sql,Connection conn){
		return count(sql, null, conn);
	}
	
	/**
	 * Builds the DB2 prefix "rownumber() over(...) as rownumber_,". When the query has no select
	 * distinct, everything from the first "order by" to the end is copied into the window, so the
	 * row numbers follow the query's ordering.
	 */
	private static String getRowNumber(String sql) {
		StringBuffer rownumber = new StringBuffer(50)
		.append("rownumber() over(");
		
		int orderByIndex = sql.toLowerCase().indexOf("order by");
		
		if (orderByIndex>0 && !hasDistinct(sql)) {
			rownumber.append( sql.substring(orderByIndex) );
		}
		
		rownumber.append(") as rownumber_,");
		
		return rownumber.toString();
	}
	
	private static boolean hasDistinct(String sql) {
		// Case-insensitive match on the literal "select distinct" with a single space between the
		// words.
		if (sql.toLowerCase().indexOf("select distinct") >=0 ) {
			return true;
		}
		return false;
	}
	
	public static String getPageSql(String sql,DriverType driverType,int pageNo,int pageSize){
		StringBuffer sb = new StringBuffer(sql.length());
		if( driverType == DriverType.MYSQL ){
			// pageNo is 1-based, and any value below 1 gives offset 0. For example, page 3 with
			// size 10 gives "limit 20,10", while page 1 gives "limit 10".
			int start = Math.max(0, pageNo - 1) * pageSize;
			sb.append(sql).append(" limit ");
			if(start > 0){
				sb.append(start).append(",").append(pageSize);
			} else{
				sb.append(pageSize);
			}
		} else if( driverType == DriverType.ORACLE ){
			//转换为从1开始计数的行号
			int maxRownum = pageNo * pageSize;
			int startRownum = Math.max(0, pageNo - 1) * pageSize;
			sql = StringUtils.strip(sql);
			boolean isForUpdate = false;
			// A trailing " for update" (11 characters) is removed before wrapping and appended
			// again afterwards, so it ends up after the wrapper instead of inside the subquery.
			if( sql.toLowerCase().endsWith(" for update") ){
				sql = sql.substring( 0, sql.length()-11 );
				isForUpdate = true;
			}
			// Page 3 with size 10 keeps rows with rownum_ 21 to 30. The first page skips the
			// rownum_ layer and only filters with rownum <= maxRownum.
			if ( startRownum > 0) {
				sb.append("select * from ( select row_.*, rownum rownum_ from ( ");
			}else {
				sb.append("select * from ( ");
			}
			sb.append(sql);
			if ( startRownum > 0 ) {
				sb.append(" ) row_ where rownum <= ").append(maxRownum).append(") where rownum_ > ").append(startRownum);
			}else {
				sb.append(" ) where rownum <= ").append(maxRownum);
			}
			if(isForUpdate){
				sb.append(" for update");
			}
		} else if( driverType == DriverType.DB2 ){
			//转换为从1开始计数的行号
			int maxRownum = pageNo * pageSize;
			int startRownum = Math.max(0, pageNo - 1) * pageSize;
			int startOfSelect = sql.toLowerCase().indexOf("select");
			// Any text before the first "select" is kept in front of the wrapper.
			sb.append( sql.substring(0, startOfSelect) )
				.append( "select * from ( select ")
				.append( getRowNumber(sql) );
			// With distinct, the original query is nested as row_, so numbering is applied to the
			// rows that remain after distinct.
			if ( hasDistinct(sql) ) {
				sb.append( " row_.* from ( " )
					.append( sql.substring(startOfSelect) )
					.append( " ) as row_" );
			}else {
				// Adding 6 skips the word "select", so the original select list and the rest of
				// the query follow the row number column directly.
				sb.append( sql.substring(startOfSelect + 6) );
			}
			sb.append( " ) as temp_ where rownumber_ " );
			if(startRownum > 0)	{
				// Writes the bound as text, for example "between 20+1 and 30" for page 3 with size
				// 10.
				sb.append( "between " ).append( startRownum ).append( "+1 and " ).append( maxRownum );
			}else {
				sb.append("<= ").append(maxRownum);
			}
		} else if( driverType == DriverType.SQLSERVER){
			// SQL Server paging throws, and any driver type not listed returns an empty string.
			throw new UnsupportedOperationException();
		}
		return sb.toString();
	}
	
	/**
	 * Closes the result set, then the statement, then the connection, each only when it is
	 * non-null. SQLExceptions are logged at error level rather than thrown, so the later resources
	 * are still closed.
	 */
	public static void closeAndLog(Log log,Connection conn,Object ps,ResultSet rs){
		if(rs != null){
			try {
				rs.close();
			} catch (SQLException e) {
				if(log.isErrorEnabled()){
					log.error(e);
				}
			}
		}
		if(ps != null){
			try {
				if(ps instanceof PreparedStatement){
					((PreparedStatement) ps).close();
					
				}else if(ps instanceof Statement){
					((Statement) ps).close();
					
				}else if(ps instanceof CallableStatement){
					((CallableStatement) ps).close();
					
				} else{
					throw new RuntimeException("cannot recognize statement.");
				}
			} catch (SQLException e) {
				if(log.isErrorEnabled()){
					log.error(e);
				}
			}
		}
		if(conn != null){
			try {
				conn.close();
			} catch (SQLException e) {
				if(log.isErrorEnabled()){
					log.error(e);
				}
			}
		}
	}
}
