/*
 * String codes for failed insert, update and delete of catalog entries and report templates,
 * shared by implementing or referencing this interface.
 */
package com.melvavio.topreport.common;

public interface ErrorCode {
	
	/** 编目保存失败 */
	String ERROR_CODE_CATALOG_INSERT = "GD1171";
	
	/** 编目修改失败 */
	String ERROR_CODE_CATALOG_UPDATE = "GD1172";
	
	/** 编目删除失败 */
	String ERROR_CODE_CATALOG_DELETE = "GD1173";
	
	/** 模板保存失败 */
	String ERROR_CODE_TEMPLATE_INSERT = "GD1174";
	
	/** 模板修改失败 */
	String ERROR_CODE_TEMPLATE_UPDATE = "GD1175";
	
	/** 模板删除失败 */
	String ERROR_CODE_TEMPLATE_DELETE = "GD1176";
	

}
