/*
 * Builds a checkbox tree of type '0' catalogs and marks the ones linked to a given group. On the
 * initial request, which has no "_id", it loads all type '0' catalogs in createdTime order. When
 * reportType is given, the query also keeps catalogs that have no report type. Each catalog
 * becomes a node indexed by id and grouped by parent id, nodes linked to the "id" parameter
 * through TRpCatalogGroup are checked, and children are attached to their parents. A request
 * carrying a node id gets an empty list. The result is a flat list of every node with its child
 * lists filled, sent as a single page.
 */
package com.melvavio.topreport.reportmng.catalog.getter;

import com.melvavio.commquery.result.Result;
import com.melvavio.commquery.result.ResultMng;
import com.melvavio.ebank.business.common.BaseDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpCatalog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CatalogGroupTreeGetter extends BaseGetter {
	@Override
	public Result call() throws AppException {
		List<ReportCatalogTreeNode> li= null;
		try {
			li = this.getAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The list is passed to fillResultByList and also set as content, and the page count is
		// fixed at 1 because the whole tree goes out in one response.
		ResultMng.fillResultByList(getCommonQueryBean(),getCommQueryServletRequest(), li,getResult());
		getResult().setContent(li);
		getResult().getPage().setTotalPage(1);
		getResult().init();
		return getResult();
	}



	private List<ReportCatalogTreeNode> getAll() throws CommonException, IllegalAccessException, InvocationTargetException{
		String pid = commQueryServletRequest.getParameter("_id");
		// the whole tree is only loaded on the initial request, without a node id
		if(!StringUtils.isNotBlank(pid) && !StringUtils.equals("0", pid)){
			String roleId = commQueryServletRequest.getParameter("id");
			String reportType = commQueryServletRequest.getParameter("reportType");
			// nodes maps a catalog id to its node, and map groups nodes by parent id; root nodes
			// go under the null key, which HashMap allows.
			Map<String, ReportCatalogTreeNode> nodes = new HashMap<String, ReportCatalogTreeNode>();
			Map<String, List<ReportCatalogTreeNode>> map = new HashMap<String, List<ReportCatalogTreeNode>>();
			String catalogHql = "from TRpCatalog catalog where 1=1 and catalog.type='0' ";
			if(StringUtils.isNotBlank(reportType)){
				catalogHql += "  and ( catalog.reportType = ? or catalog.reportType is null )";
			}
			catalogHql += " order by catalog.createdTime  ";
			// The reportType value is bound only when its clause was appended, so the number of
			// values matches the placeholders.
			List<TRpCatalog> catalogs = (List<TRpCatalog>) BaseDAOUtils.getHQLDAO().getHibernateTemplate().find(catalogHql, StringUtils.isNotBlank(reportType) ? new Object[] { reportType } : new Object[0]);
			for(TRpCatalog catalog: catalogs){
				ReportCatalogTreeNode treeNode = convert(catalog);
				nodes.put(treeNode.getId(),treeNode);
				if(!map.containsKey(treeNode.getPid())){
					map.put(treeNode.getPid(), new ArrayList<ReportCatalogTreeNode>());
				}
				map.get(treeNode.getPid()).add(treeNode); 
			}
			// Linked ids whose catalog is not type '0', or was filtered out by reportType, have no
			// node and are skipped by the null check.
			if(StringUtils.isNotBlank(roleId)){
				List<String> catalogIds = getCatalogGroupByid(roleId);
				for(String id: catalogIds){
					ReportCatalogTreeNode checkedNode = nodes.get(id);
					if(checkedNode != null){
						checkedNode.setChecked(true);
					}
				}
			}
			
			// Children are attached as the same node objects, so a checked flag set above also
			// shows inside the parent's child list. Each child list keeps the createdTime order of
			// the query, but the order of nodes.values() follows the HashMap.
			for(ReportCatalogTreeNode node: nodes.values()){
				if(map.containsKey(node.getId())){
					node.getChildren().addAll(map.get(node.getId())); 
				}
				if(node.isHasChild() && node.getChildren().size()>0){
					node.setChecked(false);
				}
			}

			// Every node is returned at the top level, including nodes that also sit under a
			// parent.
			return new ArrayList<ReportCatalogTreeNode>(nodes.values());
		}
		return new ArrayList<ReportCatalogTreeNode>();
	}


	/**
	 * Ids are stripped of surrounding whitespace. A catalog whose parent id equals its own id,
	 * ignoring case, is made a root: id "C1" with parentId "c1" gets pid null, which keeps it out
	 * of its own child list.
	 */
	private ReportCatalogTreeNode convert(TRpCatalog obj){
		ReportCatalogTreeNode node = new ReportCatalogTreeNode();
		node.setCanSelected(true);
		node.setId(StringUtils.strip(obj.getId()));
		node.setPid(StringUtils.strip(obj.getParentId()));
		if(StringUtils.equalsIgnoreCase(node.getId(), node.getPid())){
			node.setPid(null);
		}
		node.setText(obj.getName());
		node.setHasChild(false);
		node.setIconCls("icon-folders");
		node.setType(obj.getType());
		node.setReportType(obj.getReportType());
		return node;
	}
	
	/**
	 * trim in the select makes the returned ids match the stripped ids used as keys in nodes.
	 */
	private List<String> getCatalogGroupByid(String groupId) throws CommonException{
		String hql = "select trim(catalog.id) from TRpCatalog catalog,TRpCatalogGroup catalogGroup ";
		hql += "where catalog.id= catalogGroup.catalogId and catalogGroup.groupId = ? and catalog.type = '0' ";
		return (List<String>) BaseDAOUtils.getHQLDAO().getHibernateTemplate().find(hql, groupId);
	}

}
