/*
 * Hands out a printer for a report model: each call builds a new NJRAdhocPrinter around the given
 * Adhoc.
 */
package com.melvavio.topreport.adhoc.print;

import com.melvavio.topreport.adhoc.exception.AdhocException;
import com.melvavio.topreport.adhoc.print.jasper.NJRAdhocPrinter;
import com.melvavio.topreport.adhoc.xml.Adhoc;

public class AdhocPrintEngine {
	public AdhocPrinter getPrinter(Adhoc adhoc) throws AdhocException {
		return new NJRAdhocPrinter(adhoc);
	}
}
