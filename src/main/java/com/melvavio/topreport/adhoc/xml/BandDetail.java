/*
 * Band mapped to the bandDetail element, with all fields from AbstractBand.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("bandDetail")
public class BandDetail extends AbstractBand {
}
