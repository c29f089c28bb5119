package com.melvavio.topreport.adhoc.print;

/**
 * 打印机枚举类，用于指定Printer的输出类型
 */
public enum PrinterEnum {
	/**
	 * 输出为pdf文件
	 */
	PDF,
	/**
	 * 输出为xls文件
	 */
	XLS,
	/**
	 * 输出为csv文件
	 */
	CSV,
	/**
	 * 输出为html文件
	 */
	HTML,
	/**
	 * 输出为txt文件
	 */
	TXT,
	/**
     * 输出为rtf文件
     */
    RTF,
    /**
     * 输出为docx文件
     */
    DOCX,
    /**
     * 输出为Jpeg图片文件
     */
    JPEG;
}
