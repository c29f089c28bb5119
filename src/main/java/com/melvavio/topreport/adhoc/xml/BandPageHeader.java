/*
 * Band mapped to the bandPageHeader element, with all fields from AbstractBand.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("bandPageHeader")
public class BandPageHeader extends AbstractBand {

}
