/*
 * String codes stored in report, task, download and editor fields, grouped by the comment above
 * each block. The same values repeat across groups, so "0" means something different depending on
 * which field it is compared with.
 */
package com.melvavio.topreport.common;

public class TopreportConstants {
	/**
	 * ReportParamsInfoAction compares these with its reportType parameter: "0" lists template
	 * dataset params and "1" parses adhoc XML.
	 */
	public static final String REPORT_TYPE_0 = "0";// 向导
	public static final String REPORT_TYPE_1 = "1";// 自助
	public static final String STATUS_0 = "0"; // 待定
	public static final String STATUS_1 = "1";// 已发布
	public static final String STATUS_2 = "2";// 已卸载
	public static final String STATUS_3 = "3";// 未卸载
	public static final String STATUS_4 = "4";// 未发布

	public static final String UN_FINISHED = "0";
	public static final String FINISHED = "1";
	public static final String CREATE_FAIL = "2";

	public static final String IS_EXITS_DOWN = "1";
	public static final String UN_EXITS_DOWN = "0";

	public static final String UN_LIMIT = "1";
	public static final String IS_LIMIT = "2";

	public static final String DOWNLOAD_REPORT_TYPE_PDF = "0";// pdf
	public static final String DOWNLOAD_REPORT_TYPE_XLS = "1";// excel
	public static final String DOWNLOAD_REPORT_TYPE_CVS = "2";// csv

	// 过滤名称
	public static final String QUERY_TEMPLATE_NAME = "QUERY_TEMPLATE_NAME";
	public static final String QUERY_REPORT_NAME = "QUERY_REPORT_NAME";

	// 编辑
	public static final String EDIT_TYPE_RADIO = "04";
	public static final String EDIT_TYPE_CHECKBOX = "05";
	public static final String EDIT_TYPE_LIST = "06";
	public static final String EDIT_TYPE_DATADIC = "07";
	public static final String EDIT_TYPE_CQ = "08";
	public static final String EDIT_TYPE_TREE = "09";
}
