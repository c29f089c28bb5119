/*
 * Declares a Struts action that adds nothing to BaseAction.
 */
package com.melvavio.topreport.reportmng.publish.action;

import com.melvavio.ebank.framework.web.struts.BaseAction;

public class PublishAction extends BaseAction {
}
