/*
 * Serves JasperReports rows straight from a JDBC ResultSet: next() moves the cursor and
 * getFieldValue evaluates the field's expression against the system map and the ResultSet at its
 * current row. A fetch handler, if set, gets init on the first next() made while it is present,
 * the same ResultSet after each successful move, and end when the cursor is exhausted. close()
 * closes the result set and then any connection passed in.
 */
package com.melvavio.topreport.adhoc.print.jasper;

import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;
import com.melvavio.topreport.adhoc.print.expression.ExpressionEngine;
import com.melvavio.topreport.common.ReportParamUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class JRAResultSetDataSource implements JRADataSoureAdapter<ResultSet> {

	 

	private Map<String, ExpressionEngine<Object>> fieldMap;
	private ResultSet resultset;
	private Connection conn;
	private Map<String, Object> sysMap;
	private JRADataSourceFetchHandler<ResultSet> handler;
	private boolean isInit = false;

	public JRAResultSetDataSource() {

		// Defaults the system parameters to the current ones; setSystemParameterMap can replace
		// them.
		this.sysMap = ReportParamUtils.getCurrentSystemParameter();

	}

	/**
	 * @param resultset
	 */
	public JRAResultSetDataSource(ResultSet resultset) {
		this();
		this.resultset = resultset;
	}

	/**
	 * @param resultset
	 * @param conn
	 */
	public JRAResultSetDataSource(ResultSet resultset, Connection conn) {
		this(resultset);
		this.conn = conn;
	}

	 
	
	@Override
	public void putFieldExpression(String fieldName,ExpressionEngine<Object> engine) {
		if(this.fieldMap==null){
			this.fieldMap=new HashMap<String,ExpressionEngine<Object>>();
		}
		this.fieldMap.put(fieldName, engine);
		
	}
	
	@Override
	public void setFieldExpressionMap(Map<String, ExpressionEngine<Object>> map) {
		this.fieldMap = map;
		
	}
	
	/**
	 * @see net.sf.jasperreports.engine.JRDataSource#next()
	 */
	@Override
	public boolean next() throws JRException {
		// Unlike the iterator adapter, isInit is only set when a handler exists, so a handler
		// attached after rows were read still gets init on the next call.
		if(!isInit&&handler!=null){
			handler.init();
			isInit=true;
		}
		
		try {
			boolean re = resultset.next();
			if(handler!=null){
				if(!re){
					handler.end();
				}else{
					// The handler gets the live ResultSet, so it must read the row before the next
					// call moves the cursor.
					handler.processFetchRecord(resultset);
				}
			}
			return re;
		} catch (SQLException e) {
			// SQLExceptions are wrapped so the JRDataSource contract of throwing JRException
			// holds.
			throw new JRException(e);
		}
	}

	/**
	 * @see net.sf.jasperreports.engine.JRDataSource#getFieldValue(net.sf.jasperreports.engine.JRField)
	 */
	@Override
	public Object getFieldValue(JRField jrField) throws JRException {
		 
		ExpressionEngine<Object> expr=fieldMap.get(jrField.getName());
		
		Class<?> clazz=jrField.getValueClass();
		Object result=null;
			
		 
		// Expressions here receive the ResultSet itself, not a map, and read the current row from
		// it.
		Object value=expr.eval(sysMap, resultset);
		
		// Same string-based conversion as the iterator adapter: null stays null, and unlisted
		// value classes give null.
		if(value==null){
			result=null;
		}else if(clazz==String.class){
			result=String.valueOf(value);
		}else if(clazz==Integer.class){
			result=Integer.valueOf(String.valueOf(value));
		}else if(clazz==Long.class){
			result=Long.valueOf(String.valueOf(value));	
		}else if(clazz==Float.class){
			result=Float.valueOf(String.valueOf(value));
		}else if(clazz==Double.class){
			result=Double.valueOf(String.valueOf(value));		
		}
		
		return result;

	}

	/**
	 * @see com.melvavio.topreport.adhoc.print.jasper.JRADataSoureAdapter#clearFieldExpressionMap()
	 */
	@Override
	public void clearFieldExpressionMap() {
		this.fieldMap.clear();
		
	}

	/**
	 * @see com.melvavio.topreport.adhoc.print.jasper.JRADataSoureAdapter#setSystemParameterMap(java.util.Map)
	 */
	@Override
	public void setSystemParameterMap(Map<String, Object> map) {
		this.sysMap = map;
	}

	/**
	 * @see com.melvavio.topreport.adhoc.print.jasper.JRADataSoureAdapter#close()
	 */
	@Override
	public void close() {
		
		// An SQLException from the result set is rethrown as AdhocRuntimeException before the
		// connection is reached.
		if(this.resultset!=null){
			try {
				this.resultset.close();
			} catch (SQLException e) {
				throw new AdhocRuntimeException(e);
			}
		}
		
		if(this.conn!=null){
			try{
				this.conn.close();
			}catch(SQLException ex){
				throw new AdhocRuntimeException(ex);
			}
		}
	}

	/**
	 * @see com.melvavio.topreport.adhoc.print.jasper.JRADataSoureAdapter#setFetchHandler(com.melvavio.topreport.adhoc.print.jasper.JRADataSourceFetchHandler)
	 */
	@Override
	public void setFetchHandler(JRADataSourceFetchHandler<ResultSet> handler) {
		this.handler = handler;
		
	}

}
