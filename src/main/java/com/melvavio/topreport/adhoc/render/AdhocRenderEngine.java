/*
 * Declares an empty class with no fields or methods.
 */
package com.melvavio.topreport.adhoc.render;

public class AdhocRenderEngine {
}
