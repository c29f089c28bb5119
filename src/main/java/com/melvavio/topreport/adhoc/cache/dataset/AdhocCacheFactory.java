/*
 * Declares a public class with no fields or methods.
 */
package com.melvavio.topreport.adhoc.cache.dataset;

public class AdhocCacheFactory {
}
