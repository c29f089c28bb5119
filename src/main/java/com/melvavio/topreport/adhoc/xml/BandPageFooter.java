/*
 * Band mapped to the bandPageFooter element, with all fields from AbstractBand.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("bandPageFooter")
public class BandPageFooter extends AbstractBand {

}
