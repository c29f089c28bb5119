/*
 * Holds one process-wide instance, created in the static initializer, that owns a single XML parse
 * engine with schema validation switched on and a single print engine; every caller of getInstance
 * shares both.
 */
package com.melvavio.topreport.adhoc.utils;

import com.melvavio.topreport.adhoc.print.AdhocPrintEngine;
import com.melvavio.topreport.adhoc.xml.AdhocParseEngine;

public class AdhocEngineFactory {

	private static AdhocEngineFactory INSTANCE;  
	static{  
	    if(INSTANCE==null){  
	    	INSTANCE = new AdhocEngineFactory();  
	    }  
	}
	
	public final static AdhocEngineFactory getInstance(){  
	    return INSTANCE;  
	}  
	private AdhocEngineFactory(){  

	}
	
	private AdhocParseEngine adhocParseEngine = new AdhocParseEngine(true);
	private AdhocPrintEngine adhocPrintEngine = new AdhocPrintEngine();
	
	public AdhocParseEngine getParseEngine(){
		return adhocParseEngine;
	}
	
	public AdhocPrintEngine getPrintEngine(){
		return adhocPrintEngine;
	}
}
