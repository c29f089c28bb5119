/*
 * Band mapped to the bandQuery element, with all fields from AbstractBand.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("bandQuery")
public class BandQuery extends AbstractBand {

}
