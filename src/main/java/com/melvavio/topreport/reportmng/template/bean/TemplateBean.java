/*
 * Empty class with no fields or methods, so it carries no state.
 */
package com.melvavio.topreport.reportmng.template.bean;

public class TemplateBean {

}
