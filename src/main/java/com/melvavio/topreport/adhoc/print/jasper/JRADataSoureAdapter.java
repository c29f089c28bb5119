/*
 * JasperReports data source that computes field values from per-field expressions evaluated with a
 * system parameter map, can report each fetched row to a fetch handler, and releases its source on
 * close.
 */
package com.melvavio.topreport.adhoc.print.jasper;

import com.melvavio.topreport.adhoc.print.expression.ExpressionEngine;

import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

public  interface JRADataSoureAdapter<T> extends JRDataSource {
	

	public void setSystemParameterMap(Map<String,Object> map);
	
	public void putFieldExpression(String fieldName,ExpressionEngine<Object> engine);
	
	public void setFieldExpressionMap(Map<String,ExpressionEngine<Object>> map);
	
	public void clearFieldExpressionMap();
	
	public void close();
	
	public void setFetchHandler(JRADataSourceFetchHandler<T> handler);
	
}
