package com.melvavio.topreport.reportmng.catalog.getter;

import com.melvavio.ebank.business.common.bean.TreeNode;

/**
 * A node of a report catalog tree: a catalog, or a report in it.
 */
public class ReportCatalogTreeNode extends TreeNode {

	private String type;

	private String reportType;

	private String reportId;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
}
