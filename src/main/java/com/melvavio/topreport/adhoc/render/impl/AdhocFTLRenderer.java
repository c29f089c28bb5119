/*
 * Implements the empty AdhocRenderer interface and adds no members of its own.
 */
package com.melvavio.topreport.adhoc.render.impl;

import com.melvavio.topreport.adhoc.render.AdhocRenderer;

public class AdhocFTLRenderer implements AdhocRenderer {
}
