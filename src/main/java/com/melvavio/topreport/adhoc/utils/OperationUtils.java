/*
 * Runs a named operation bean by building an OperationContext from the caller's inputs and passing
 * it to OPCaller.call; the three overloads differ only in how attributes are supplied.
 */
package com.melvavio.topreport.adhoc.utils;

import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;

import java.util.Iterator;
import java.util.Map;

public class OperationUtils {
	
	public final static void invokeOperation(String beanId, Map<String, Object> params) throws CommonException{
		OperationContext oc = new OperationContext();
		// Every map entry becomes a context attribute under the same key; a null map throws
		// NullPointerException here.
		Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, Object> entry = it.next();
			oc.setAttribute(entry.getKey(), entry.getValue());
		}
		OPCaller.call(beanId, oc);
	}

	public final static void invokeOperation(String beanId, String[] key, Object[] value) throws CommonException{
		OperationContext oc = new OperationContext();
		// Mismatched lengths fail before any attribute is set or the bean is called.
		if(key.length != value.length){
			throw new CommonException("invoke operation "+beanId+" error: cannot match size of key and value!");
		}
		int con = key.length;
		for (int i = 0; i < con; i++) {
			oc.setAttribute(key[i], value[i]);
		}
		OPCaller.call(beanId, oc);
	}
	
	public final static void invokeOperation(String beanId) throws CommonException{
		OperationContext oc = new OperationContext();
		OPCaller.call(beanId, oc);
	}
}
