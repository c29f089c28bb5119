/*
 * Declares an empty catalog bean class with no fields or methods.
 */
package com.melvavio.topreport.reportmng.catalog.bean;

public class CatalogBean 
{

}
