/*
 * Serializable bean for a dataset catalog tree node. It holds both a parentId string and parent
 * and children object links. The setters set one field each and never keep these three in step.
 */
package com.melvavio.topreport.entity;

import java.io.Serializable;

public class TRpDatasetCatalog implements Serializable{
	private String id;
	private String name;
	private String parentId;
	private String createdTime;
	/**
	 * Setting parent does not change parentId, and it does not add this node to the parent's
	 * children; callers must update all of them.
	 */
	private TRpDatasetCatalog parent;
	/**
	 * Starts as an empty HashSet, so getChildren does not return null unless setChildren(null) is
	 * called. The class does not override equals or hashCode, so set membership is by object
	 * identity.
	 */
	private java.util.Set<TRpDatasetCatalog> children = new java.util.HashSet<TRpDatasetCatalog>();

	public TRpDatasetCatalog(){
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public TRpDatasetCatalog getParent() {
		return parent;
	}

	public void setParent(TRpDatasetCatalog parent) {
		this.parent = parent;
	}

	public java.util.Set<TRpDatasetCatalog> getChildren() {
		return children;
	}

	/**
	 * Swaps in the given set itself rather than copying it.
	 */
	public void setChildren(java.util.Set<TRpDatasetCatalog> children) {
		this.children = children;
	}
}
