/*
 * Declares an updater class that has no fields or methods.
 */
package com.melvavio.topreport.adhoc.updater;

public class AdhocModifyUpdater {
}
