/*
 * Reads a command and three lists from the context and applies them through one HibernateTemplate
 * of the ROOTDAO bean. Inserts go through save and updates go through update. Deletes run as bulk
 * HQL statements by key, so the rows are not loaded first. The before and after steps do nothing.
 */
package com.melvavio.ebank.business.management.operation;

import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.entity.data.mng.RoleInfo;
import com.melvavio.ebank.entity.data.mng.TlrRoleRel;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.DateUtil;

import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Applies changes to user groups (RoleInfo) and their members (TlrRoleRel), by CMD:
 * "SAVE" inserts the groups of IN_INSERT and updates those of IN_UPDATE; "del" deletes the groups
 * of IN_DELET with their members and functions; "TlrRoleRel" removes the memberships of IN_DELET
 * and adds those of IN_INSERT.
 */
public class RoleMngApplyOperation extends BaseOperation {

	/**
	 * These are the context keys. For SAVE and del the lists hold RoleInfo objects; for TlrRoleRel
	 * the delete list holds TlrRoleRel objects.
	 */
	public static final String CMD = "CMD";
	public static final String IN_INSERT = "IN_INSERT";
	public static final String IN_UPDATE = "IN_UPDATE";
	public static final String IN_DELET = "IN_DELET";

	@Override
	public void beforeProc(OperationContext context) throws CommonException {
	}

	@Override
	public void execute(OperationContext context) throws CommonException {
		String cmd = (String) context.getAttribute(CMD);
		// All three lists are read for every command, but each command walks only the lists it
		// uses.
		List insertList = (List) context.getAttribute(IN_INSERT);
		List updateList = (List) context.getAttribute(IN_UPDATE);
		List deleteList = (List) context.getAttribute(IN_DELET);
		HibernateTemplate template = ROOTDAOUtils.getROOTDAO().getHibernateTemplate();

		// Commands match case-sensitively, and a command other than the three does nothing.
		if ("SAVE".equals(cmd)) {
			// Each new group has its create date stamped from DateUtil.get14Date() before it is
			// saved.
			for (Object o : insertList) {
				((RoleInfo) o).setCreateDate(DateUtil.get14Date());
				template.save(o);
			}
			for (Object o : updateList) {
				template.update(o);
			}
		} else if ("del".equals(cmd)) {
			// For each group, memberships and function grants are deleted first and the group row
			// last, so no TlrRoleRel or RoleFuncRel row is left holding the removed group's id.
			for (Object o : deleteList) {
				Integer id = ((RoleInfo) o).getId();
				template.bulkUpdate("delete from TlrRoleRel where roleId = ?", id);
				template.bulkUpdate("delete from RoleFuncRel where roleId = ?", id);
				template.bulkUpdate("delete from RoleInfo where id = ?", id);
			}
		} else if ("TlrRoleRel".equals(cmd)) {
			// Removals run before additions. A pair in both lists, say role 5 with teller T1, is
			// deleted and then saved again, so it ends up present.
			for (Object o : deleteList) {
				TlrRoleRel rel = (TlrRoleRel) o;
				template.bulkUpdate("delete from TlrRoleRel where roleId = ? and tlrno = ?", rel.getRoleId(), rel.getTlrno());
			}
			for (Object o : insertList) {
				template.save(o);
			}
		}
	}

	@Override
	public void afterProc(OperationContext context) throws CommonException {
	}
}
