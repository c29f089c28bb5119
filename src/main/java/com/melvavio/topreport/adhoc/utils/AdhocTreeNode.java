/*
 * Tree node for the designer, written by Gson in the easyui tree form; children and attributes
 * stay null until first needed, and Gson by default leaves null fields out of its output.
 */
package com.melvavio.topreport.adhoc.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设计器树节点（easyui tree格式：id, text, iconCls, checked, attributes, children），由Gson输出
 */
public class AdhocTreeNode {

	private String id;
	private String text;
	private String iconCls;
	private boolean checked;
	private Map<String, Object> attributes;
	private List<AdhocTreeNode> children;

	public AdhocTreeNode() {
	}

	/**
	 * @param childCount 预计子节点数，小于0为叶子节点
	 * @param checked 是否选中
	 */
	public AdhocTreeNode(int childCount, boolean checked) {
		// A count of 0 still makes an empty list, which marks a branch with no children yet; a
		// negative count leaves children null, marking a leaf.
		if (childCount >= 0) {
			children = new ArrayList<AdhocTreeNode>(childCount);
		}
		this.checked = checked;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public void putAttribute(String key, Object value) {
		if (attributes == null) {
			attributes = new HashMap<String, Object>();
		}
		attributes.put(key, value);
	}

	public void addChild(AdhocTreeNode child) {
		// Adding a child to a node built as a leaf creates the list, so the node becomes a branch.
		if (children == null) {
			children = new ArrayList<AdhocTreeNode>();
		}
		children.add(child);
	}
}
