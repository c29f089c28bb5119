/*
 * Holds one node of a tree shown on a page: its id, its parent's id, its label, its icon class,
 * its flags and a list of child nodes.
 */
package com.melvavio.ebank.business.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree shown on a page.
 */
public class TreeNode {

	private String id;

	private String pid;

	private String text;

	/**
	 * Set on its own and never derived from the children list.
	 */
	private boolean hasChild;

	/**
	 * A node can be selected unless this is set to false.
	 */
	private boolean canSelected = true;

	private boolean checked;

	private String iconCls;

	/**
	 * Starts empty and has no setter; callers add children to the list that getChildren returns.
	 */
	private List children = new ArrayList();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public boolean isCanSelected() {
		return canSelected;
	}

	public void setCanSelected(boolean canSelected) {
		this.canSelected = canSelected;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public List getChildren() {
		return children;
	}
}
