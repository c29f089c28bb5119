/*
 * Band for the bandTitle element; the no-argument constructor must be declared because the varargs
 * one is.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("bandTitle")
public class BandTitle extends AbstractBand {

	public BandTitle(){}
	
	public BandTitle(int height, String bgColor, AbstractControl... controls) {
		super(height, bgColor, controls);
	}
	
}
