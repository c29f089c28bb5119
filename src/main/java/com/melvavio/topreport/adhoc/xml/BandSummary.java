/*
 * Band mapped to the bandSummary element, with all fields from AbstractBand.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("bandSummary")
public class BandSummary extends AbstractBand {

}
