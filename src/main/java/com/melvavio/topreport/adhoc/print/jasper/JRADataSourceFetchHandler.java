/*
 * Data source callback: init once, each fetched record, then end.
 */
package com.melvavio.topreport.adhoc.print.jasper;

public  interface JRADataSourceFetchHandler<T> {

	public void init();
	
	public void processFetchRecord(T record);
	
	public void end();
	
}
