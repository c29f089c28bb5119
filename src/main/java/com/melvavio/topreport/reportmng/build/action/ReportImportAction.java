package com.melvavio.topreport.reportmng.build.action;

import com.melvavio.ebank.framework.web.struts.BaseAction;

/**
 * Base of the actions that import report definitions.
 */
public class ReportImportAction extends BaseAction {
}
