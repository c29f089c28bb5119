/*
 * Feeds JasperReports from a DataIterator: next() advances the iterator, wraps the current item in
 * a JRARecord and caches it, while getFieldValue evaluates the field's expression against the
 * system map and that record's map. A fetch handler, if set, is told init on the first next(),
 * receives every record this adapter fetches and gets end once the iterator is empty. The field
 * expression map must be set before any field is read.
 */
package com.melvavio.topreport.adhoc.print.jasper;

import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;
import com.melvavio.topreport.adhoc.print.expression.ExpressionEngine;
import com.melvavio.topreport.adhoc.print.jasper.record.JRARecord;
import com.melvavio.topreport.common.impl.DataIterator;

import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class JRAIteratorDataSourceAdapter implements
		JRADataSoureAdapter<JRARecord> {

	private JRADataSourceFetchHandler<JRARecord> handler;
	
	 
	
	private DataIterator<?> iterator;

	/**
	 * Set on the first next() call whether or not a handler exists, so a handler must be attached
	 * before that call or its init never runs.
	 */
	private boolean isInit = false;

	/**
	 * Holds the last record read; getFieldValue reads from it, so fields are only valid after
	 * next() returned true.
	 */
	private JRARecord cache;
	
	private Map<String, ExpressionEngine<Object>> fieldMap;
	
	private Map<String, Object> sysMap;
	
	
	/**
	 * @param iterator
	 */
	public JRAIteratorDataSourceAdapter(DataIterator<?> iterator) {
		super();
		if (iterator == null) {
			throw new AdhocRuntimeException(
					"create datasource JRAIteratorDataSourceAdapter ERROR: iterator is null.");
		}
		this.iterator = iterator;
	}

	

	/**
	 * @see net.sf.jasperreports.engine.JRDataSource#next()
	 */
	@Override
	public boolean next() throws JRException {
		if (!isInit) {
			isInit = true;

			if ( handler != null) {
				handler.init();
			}
		}

		boolean hasNext = iterator.hasNext();
		if (hasNext) {
			cache = convertRecord(iterator.next());
		}
		if (handler != null) {
			if (hasNext) {
				handler.processFetchRecord(cache );
			} else {
				handler.end();
			}
		}
		return hasNext;
	}

	private JRARecord convertRecord(Object record) {

		return new JRARecord(record) ;
	}

	/**
	 * @see net.sf.jasperreports.engine.JRDataSource#getFieldValue(net.sf.jasperreports.engine.JRField)
	 */
	@Override
	public Object getFieldValue(JRField jrField) throws JRException {

		
		ExpressionEngine<Object> expr=fieldMap.get(jrField.getName());
		Class<?> clazz=jrField.getValueClass();
		Object result=null;
		// fieldMap must hold an expression for every field Jasper requests; it is evaluated with
		// the system parameters and the cached record's map.
		Object value=expr.eval(sysMap, cache.getMap());
		
		// The value is converted through its string form. A null value stays null. Value classes
		// other than these five yield null.
		if(value==null){
			result=null;
		}else if(clazz==String.class){
			result=String.valueOf(value);
		}else if(clazz==Integer.class){
			// Integer conversion parses the string form, so an Integer 12 or a String "12" gives
			// 12 while "12.5" throws NumberFormatException.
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
	 * @see com.melvavio.topreport.adhoc.print.jasper.JRADataSoureAdapter#setSystemParameterMap(java.util.Map)
	 */
	@Override
	public void setSystemParameterMap(Map<String, Object> map) {
		this.sysMap=map;
	}

	/**
	 * @see com.melvavio.topreport.adhoc.print.jasper.JRADataSoureAdapter#putFieldExpression(java.lang.String, com.melvavio.topreport.adhoc.print.expression.ExpressionEngine)
	 */
	@Override
	public void putFieldExpression(String fieldName,ExpressionEngine<Object> engine) {
		// Creates the map lazily so single expressions can be added without setFieldExpressionMap.
		if(this.fieldMap==null){
			this.fieldMap=new HashMap<String,ExpressionEngine<Object>>();
		}
		this.fieldMap.put(fieldName, engine);
	}

	/**
	 * @see com.melvavio.topreport.adhoc.print.jasper.JRADataSoureAdapter#setFieldExpressionMap(java.util.Map)
	 */
	@Override
	public void setFieldExpressionMap(
			Map<String, ExpressionEngine<Object>> map) {
		// Keeps the caller's map instance itself, so a later clearFieldExpressionMap empties that
		// same map.
		this.fieldMap=map;
	}



	/**
	 * @see com.melvavio.topreport.adhoc.print.jasper.JRADataSoureAdapter#clearFieldExpressionMap()
	 */
	@Override
	public void clearFieldExpressionMap() {
		this.fieldMap.clear();
	}

	
	/**
	 * @see com.melvavio.topreport.adhoc.print.jasper.JRADataSoureAdapter#close()
	 */
	@Override
	public void close() {
		if (iterator != null) {

			iterator.close();
		}
	}

	/**
	 * @see com.melvavio.topreport.adhoc.print.jasper.JRADataSoureAdapter#setFetchHandler(com.melvavio.topreport.adhoc.print.jasper.JRADataSourceFetchHandler)
	 */
	@Override
	public void setFetchHandler(JRADataSourceFetchHandler<JRARecord> handler) {
		this.handler = handler;
		
	}

}
