/*
 * Builds the full tree of report catalogs (type '0') and published reports for the commquery
 * framework, and can mark as checked the nodes assigned to a group named by the request parameter
 * "id". call runs getAll, which loads both entity lists and converts each row to a TreeNode whose
 * id ends in "_0" for a catalog or "_1" for a publish. getAll indexes the nodes by id, groups them
 * by parent id, and then attaches each group to its parent. The result is a flat list of every
 * node, each already holding its children, placed in the shared Result as a single page.
 */
package com.melvavio.topreport.reportmng.catalog.getter;

import com.melvavio.commquery.result.Result;
import com.melvavio.commquery.result.ResultMng;
import com.melvavio.ebank.business.common.BaseDAOUtils;
import com.melvavio.ebank.business.common.bean.TreeNode;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpCatalog;
import com.melvavio.topreport.entity.TRpPublish;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ReportCatalogTreeGetter extends BaseGetter {

	@Override
	public Result call() throws AppException {
		List<TreeNode> li = null;
		// If getAll throws, the stack trace is printed and li stays null when it is handed to the
		// result.
		try {
			li = getAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ResultMng.fillResultByList(getCommonQueryBean(), getCommQueryServletRequest(), li, getResult());
		getResult().setContent(li);
		// The whole tree is returned in one response, so the page count is fixed at 1.
		getResult().getPage().setTotalPage(1);
		getResult().init();
		return getResult();
	}

	private List<TreeNode> getAll() throws CommonException, IllegalAccessException, InvocationTargetException {
		String groupId = commQueryServletRequest.getParameter("id");

		Map<String, TreeNode> nodes = new HashMap<String, TreeNode>();// 所有节点
		Map<String, List<TreeNode>> map = new HashMap<String, List<TreeNode>>();// 父子节点的关系

		String catalogHql = "from TRpCatalog catalog where 1=1 and catalog.type='0' order by catalog.createdTime ";
		// Catalogs come back ordered by creation time, and nodes are appended to their parent's
		// list in that order.
		List<TRpCatalog> catalogs = BaseDAOUtils.getHQLDAO().queryByQL2List(catalogHql);
		TreeNode treeNode;
		for (TRpCatalog catalog : catalogs) {
			treeNode = convert(catalog, groupId);
			nodes.put(treeNode.getId(), treeNode);
			if (!map.containsKey(treeNode.getPid())) {
				map.put(treeNode.getPid(), new ArrayList<TreeNode>());
			}
			map.get(treeNode.getPid()).add(treeNode);
		}

		// Only publishes with effectStatus '1' or '2' and status '2' become tree nodes.
		String publishStr = "from TRpPublish publish where 1=1 and ( effectStatus='1' or effectStatus='2' ) and status='2' order by publish.createdTime ";
		List<TRpPublish> publishes = BaseDAOUtils.getHQLDAO().queryByQL2List(publishStr);
		for (TRpPublish publish : publishes) {
			treeNode = convert(publish, groupId);
			// The suffixes keep catalog and publish ids apart in the same map, e.g. id "A" is
			// stored as "A_0" for a catalog and as "A_1" for a publish.
			nodes.put(treeNode.getId(), treeNode);
			if (!map.containsKey(treeNode.getPid())) {
				map.put(treeNode.getPid(), new ArrayList<TreeNode>());
			}
			map.get(treeNode.getPid()).add(treeNode);
		}

		if (StringUtils.isNotBlank(groupId)) {
			List<String> arr = getCatalogGroupByid(groupId);
			// The lookup key is the group query's trimmed catalog id plus "_0", the same form that
			// convert gives catalog node ids.
			for (String catalogId : arr) {
				nodes.get(catalogId + "_0").setChecked(true);
			}

			List<String> publishArr = getPublishGroupByid(groupId);
			// Group ids with no loaded publish node, such as publishes filtered out above, are
			// skipped by the containsKey check.
			for (String publishId : publishArr) {
				if (nodes.containsKey(publishId + "_1"))
					nodes.get(publishId + "_1").setChecked(true);
			}
		}

		// Each node receives the list grouped under its own id, and hasChild then reflects only
		// whether children were attached, replacing the defaults set in convert (true for
		// catalogs, false for publishes).
		for (TreeNode node : nodes.values()) {
			if (map.containsKey(node.getId())) {
				node.getChildren().addAll(map.get(node.getId()));
			}
			if (node.isHasChild()) {
				node.getChildren().size();
			}
			node.setHasChild(node.getChildren().size() > 0);
		}

		// All nodes are returned, not only roots; a root is any node whose pid matches no node id,
		// e.g. null or "null_0".
		return new ArrayList<TreeNode>(nodes.values());
	}


	@SuppressWarnings("unused")
	private List<TreeNode> getAllAysc() throws CommonException, IllegalAccessException, InvocationTargetException {
		String pid = commQueryServletRequest.getParameter("_id");
		String groupId = commQueryServletRequest.getParameter("groupId");
		List<TreeNode> re = new ArrayList<TreeNode>();

		String catalogHql = "from TRpCatalog catalog where 1=1 and catalog.type='0' ";
		if (StringUtils.isBlank(pid)) {
			// 查询根目录
			catalogHql += " and catalog.parentId is null order by catalog.createdTime ";
		} else {
			catalogHql += " and catalog.parentId = ? order by catalog.createdTime ";
		}
		List<TRpCatalog> catalogs = (List<TRpCatalog>) BaseDAOUtils.getHQLDAO().getHibernateTemplate().find(catalogHql, StringUtils.isBlank(pid) ? new Object[0] : new Object[] { pid.split("_")[0] });
		TreeNode treeNode;
		for (TRpCatalog catalog : catalogs) {
			treeNode = convert(catalog, groupId);
			re.add(treeNode);
		}

		String publishStr = "from TRpPublish publish where 1=1 ";
		if (StringUtils.isBlank(pid)) {
			publishStr += " and publish.catalogId is null order by publish.createdTime ";
		} else {
			publishStr += " and publish.catalogId = ? order by publish.createdTime ";
		}

		List<TRpPublish> publishes = (List<TRpPublish>) BaseDAOUtils.getHQLDAO().getHibernateTemplate().find(publishStr, StringUtils.isBlank(pid) ? new Object[0] : new Object[] { pid.split("_")[0] });
		for (TRpPublish publish : publishes) {
			TreeNode publishNode = convert(publish, groupId);
			re.add(publishNode);
		}

		return re;
	}

	private TreeNode convert(TRpCatalog obj, String groupId) throws CommonException {
		TreeNode node = new TreeNode();
		node.setCanSelected(true);
		node.setId(StringUtils.strip(obj.getId() + "_0"));
		// A catalog with no parent gets pid "null_0", because concatenating a null yields "null";
		// that pid matches no node, so the catalog ends up a root.
		node.setPid(StringUtils.strip(obj.getParentId() + "_0"));
		// A catalog listed as its own parent gets pid null, so it is not attached under itself.
		if (StringUtils.equalsIgnoreCase(node.getId(), node.getPid())) {
			node.setPid(null);
		}
		node.setText(obj.getName());
		node.setHasChild(true);
		node.setIconCls("icon-folders");
		return node;
	}


	private TreeNode convert(TRpPublish publish, String groupId) throws CommonException {
		TreeNode node = new TreeNode();
		node.setCanSelected(true);
		node.setId(StringUtils.strip(publish.getId() + "_1"));
		// A publish hangs under a catalog, so its pid uses the catalog suffix "_0".
		node.setPid(StringUtils.strip(publish.getCatalogId() + "_0"));
		if (StringUtils.equalsIgnoreCase(node.getId(), node.getPid())) {
			node.setPid(null);
		}
		// The label joins name and version with an underscore, e.g. "Sales_3".
		node.setText(publish.getName() + "_" + publish.getVersion());
		node.setHasChild(false);
		return node;
	}

	/**
	 * 将子节点挂到各自的父节点下，并按是否有子节点设置 hasChild
	 * 
	 * @param li
	 */
	private void buildTree(List<TreeNode> li) {
		Map<String, List<TreeNode>> m = new HashMap<String, List<TreeNode>>();
		for (TreeNode node : li) {
			String key = node.getPid();
			if (!m.containsKey(key)) {
				m.put(key, new ArrayList<TreeNode>());
			}
			m.get(key).add(node);
		}

		for (TreeNode node : li) {
			String key = node.getId();

			if (m.containsKey(key)) {
				for (TreeNode child : m.get(key)) {
					if (!StringUtils.equalsIgnoreCase(key, child.getId()))
						node.getChildren().add(child);
				}
			}
			node.setHasChild(node.getChildren().size() > 0);
		}
	}

	/**
	 * Returns the trimmed ids of type-'0' catalogs linked to the group through TRpCatalogGroup.
	 */
	private List<String> getCatalogGroupByid(String groupId) throws CommonException {
		String sql = "select trim(catalog.id) from TRpCatalog catalog,TRpCatalogGroup catalogGroup where catalog.id= catalogGroup.catalogId and catalogGroup.groupId = ?"
				+ " and catalog.type = '0' ";
		return (List<String>) BaseDAOUtils.getHQLDAO().getHibernateTemplate().find(sql, groupId);
	}

	private List<String> getPublishGroupByid(String groupId) throws CommonException {
		// Returns the trimmed ids of publishes linked to the group through TRpReportGroup, with no
		// status filter, so it can include publishes not loaded by getAll.
		String sql = "select trim(publish.id) from TRpPublish publish,TRpReportGroup reportGroup where publish.id= reportGroup.reportId and reportGroup.groupId = ? ";
		return (List<String>) BaseDAOUtils.getHQLDAO().getHibernateTemplate().find(sql, groupId);
	}

}
