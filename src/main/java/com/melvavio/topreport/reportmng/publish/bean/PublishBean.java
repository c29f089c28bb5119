/*
 * Declares a bean class that has no fields or methods.
 */
package com.melvavio.topreport.reportmng.publish.bean;

public class PublishBean {
}
