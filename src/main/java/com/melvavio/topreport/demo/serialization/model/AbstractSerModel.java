/*
 * Base class for serialised resources. Each model keeps the persisted id, a serId generated per
 * new instance, and parent and child links that are left out of the XML. Subclasses implement
 * store for an ImportEnum policy. copyTo copies bean properties onto an entity while skipping the
 * link and bookkeeping properties, and storeEntity combines lookup, copy and save or update for
 * the simple case.
 */
package com.melvavio.topreport.demo.serialization.model;

import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.topreport.demo.ImportEnum;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;

/**
 * 模型序列化抽象类.
 */

public abstract class AbstractSerModel {
	/**
	 * 现有模型主键
	 */
	protected String id;
	/**
	 * 序列化对象主键
	 */
	protected String serId;

	/**
	 * Links are not written to XML, so a parsed node starts without them until something adds
	 * them.
	 */
	@XStreamOmitField
	protected List<AbstractSerModel> parents;
	@XStreamOmitField
	protected List<AbstractSerModel> children;

	public AbstractSerModel() {
		// Every new instance gets a random serId; the import's passed set uses serIds to tell
		// nodes apart.
		serId = UUID.randomUUID().toString();
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Filters by exact class, so subclasses of clazz are left out; with no parents it returns a
	 * new empty list, never null.
	 */
	public <T extends AbstractSerModel> List<T> getParents(Class<T> clazz) {
		List<T> result = new ArrayList<T>();
		if (CollectionUtils.isNotEmpty(parents)) {
			for (AbstractSerModel node : parents) {
				if (clazz.equals(node.getClass())) {
					result.add((T) node);
				}
			}
		} else {
			return result;
		}

		return result;
	}

	public <T extends AbstractSerModel> List<T> getChildren(Class<T> clazz) {
		List<T> result = new ArrayList<T>();
		if (CollectionUtils.isNotEmpty(children)) {
			for (AbstractSerModel node : children) {
				if (clazz.equals(node.getClass())) {
					result.add((T) node);
				}
			}
		} else {
			return result;
		}

		return result;
	}

	/**
	 * A child is ignored when one already present has an equal id; StringUtils.equals treats two
	 * nulls as equal, so only one id-less child is kept.
	 */
	public void addChild(AbstractSerModel child) {
		if (children == null) {
			children = new ArrayList<AbstractSerModel>();
		}
		boolean exist = false;
		for (AbstractSerModel p : children) {
			if (StringUtils.equals(p.getId(), child.getId())) {
				exist = !exist;
				break;
			}
		}

		if (!exist) {
			children.add(child);
		}
	}

	/**
	 * @return the children
	 */
	public List<AbstractSerModel> getChildren() {
		return children;
	}

	/**
	 * @param children
	 *            the children to set
	 */
	public void setChildren(List<AbstractSerModel> children) {
		this.children = children;
	}

	public void addParent(AbstractSerModel parent) {
		if (parents == null) {
			parents = new ArrayList<AbstractSerModel>();
		}
		boolean exist = false;
		for (AbstractSerModel p : parents) {
			if (StringUtils.equals(p.getId(), parent.getId())) {
				exist = !exist;
				break;
			}
		}

		if (!exist) {
			parents.add(parent);
		}
	}

	/**
	 * @return the parents
	 */
	public List<AbstractSerModel> getParents() {
		return parents;
	}

	/**
	 * @param parents
	 *            the parents to set
	 */
	public void setParents(List<AbstractSerModel> parents) {
		this.parents = parents;
	}

	/**
	 * @return the serId
	 */
	public String getSerId() {
		return serId;
	}

	/**
	 * @param serId
	 *            the serId to set
	 */
	public void setSerId(String serId) {
		this.serId = serId;
	}

	public abstract void store(ImportEnum policy) throws Exception;

	protected void copyTo(Object target, String[] ignore) {
		// These names are excluded from every copy; with ignore {"content"} arr becomes {dao,
		// serId, parents, children, content}.
		String[] orginalIgnore = { "dao", "serId", "parents", "children" };
		String[] arr = new String[orginalIgnore.length + (ignore == null ? 0 : ignore.length)];
		for (int i = 0; i < orginalIgnore.length; i++) {
			arr[i] = orginalIgnore[i];
		}

		if (ignore != null) {
			int len = orginalIgnore.length;
			for (int i = 0; i < ignore.length; i++) {
				arr[i + len] = ignore[i];
			}
		}

		BeanUtils.copyProperties(this, target, arr);
	}

	protected void copyTo(Object target) {
		copyTo(target, null);
	}

	/**
	 * Stores this model as a row of the entity type: with RECREATE, or when no row has its id, a
	 * new row is saved and this model takes its id; OVERWRITE updates the stored row, SKIP leaves it.
	 */
	protected void storeEntity(Class<?> type, ImportEnum policy) throws Exception {
		Object row = null;
		// RECREATE or a blank id skips the lookup and leads to a new row.
		if (policy != ImportEnum.RECREATE && StringUtils.isNotBlank(this.id)) {
			row = ROOTDAOUtils.getROOTDAO().query(type, this.id);
		}
		if (row == null) {
			row = type.newInstance();
			// Clearing id first keeps the file's id out of the copy so save supplies it; save's
			// result is cast to String.
			this.setId(null);
			this.copyTo(row);
			setId((String) ROOTDAOUtils.getROOTDAO().save(row));
		} else if (ImportEnum.OVERWRITE.equals(policy)) {
			this.copyTo(row);
			ROOTDAOUtils.getROOTDAO().update(row);
		}
	}
}
