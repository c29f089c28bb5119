/*
 * Builds the tree of catalogs and published reports granted to any role of the current teller. On
 * the initial request it finds the teller's roles, then collects the catalogs linked to them
 * through TRpCatalogGroup and the publish records linked through TRpReportGroup. A publish record
 * is kept only when it is released, meaning status '2'. It must also be either always effective
 * (effectStatus '2') or effective (effectStatus '1') with today between its begin and end dates.
 * Both kinds of record become nodes, duplicates by id are dropped, and the nodes are grouped and
 * linked by parent id. Catalog nodes cannot be selected but report nodes can, and the flat list of
 * all nodes is returned as a single page.
 */
package com.melvavio.topreport.reportmng.catalog.getter;

import com.melvavio.commquery.result.Result;
import com.melvavio.commquery.result.ResultMng;
import com.melvavio.ebank.business.common.BaseDAOUtils;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.data.mng.TlrRoleRel;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.adhoc.utils.DateFormatUtils;
import com.melvavio.topreport.entity.TRpCatalog;
import com.melvavio.topreport.entity.TRpCatalogGroup;
import com.melvavio.topreport.entity.TRpPublish;
import com.melvavio.topreport.entity.TRpReportGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 *
 * 报表目录Tree获得
 *
 */
public class PublicReportTreeGetter extends BaseGetter {
	@Override
	public Result call() throws AppException {
		List<ReportCatalogTreeNode> li= null;
		try {
			li = this.getAll();
		} catch (Exception e) {
			e.printStackTrace();
		}

		ResultMng.fillResultByList(getCommonQueryBean(),getCommQueryServletRequest(), li,getResult());
		getResult().setContent(li);
		getResult().getPage().setTotalPage(1);
		getResult().init();
		return getResult();
	}

	private List<ReportCatalogTreeNode> getAll() throws CommonException, IllegalAccessException, InvocationTargetException{

		String pid = this.commQueryServletRequest.getParameter("_id");
		// the whole tree is only loaded on the initial request, without a node id
		if(!StringUtils.isNotBlank(pid) && !StringUtils.equals("0", pid)){
			String tlrno = GlobalInfo.getCurrentInstance().getTlrno();
			String trHql = "from TlrRoleRel ref where ref.tlrno = '" + tlrno + "' ";
			List<TlrRoleRel> roleList = BaseDAOUtils.getHQLDAO().queryByQL2List(trHql);
			// roleId becomes a quoted comma list: roles R1 and R2 give "'R1','R2'", which is
			// spliced into both IN clauses below.
			String roleId = "";
			if(roleList != null && !roleList.isEmpty()){
				for(TlrRoleRel roleInfo : roleList){
					if(roleId.equals("")){
						roleId = "'"+ roleInfo.getRoleId()+"'";
					}else{
						roleId += ",'" + roleInfo.getRoleId() +"'";
					}
				}
			}
			Map<String, ReportCatalogTreeNode> nodes = new HashMap<String, ReportCatalogTreeNode>();
			Map<String, List<ReportCatalogTreeNode>> map = new HashMap<String, List<ReportCatalogTreeNode>>();
			String groupHql = "from TRpCatalogGroup catalogGroup where 1=1 and catalogGroup.groupId in ( " + roleId + ") order by catalogGroup.createdTime  ";
			List<TRpCatalogGroup> catalogGroups = BaseDAOUtils.getHQLDAO().queryByQL2List(groupHql);
			List<TRpCatalog> catalogs = new ArrayList<TRpCatalog>();
			// One query runs per link, and only the first matching catalog is kept; a link whose
			// catalog id matches no row adds nothing.
			for(TRpCatalogGroup group: catalogGroups){
				String hql = "from  TRpCatalog catalog where 1=1 and catalog.id = '" + group.getCatalogId() +"'";
				List<TRpCatalog> catalogList = BaseDAOUtils.getHQLDAO().queryByQL2List(hql);
				if(catalogList != null && !catalogList.isEmpty()){
					catalogs.add(catalogList.get(0));
				}

			}
			String reportStr = "from TRpReportGroup reportGroup where 1=1 and reportGroup.groupId in ( " + roleId + ") order by reportGroup.createdTime  ";
			List<TRpReportGroup> reportGroups = BaseDAOUtils.getHQLDAO().queryByQL2List(reportStr);
			List<TRpPublish> publishes = new ArrayList<TRpPublish>();
			// currDate is read once, so every report is checked against the same day.
			String currDate = DateFormatUtils.getCurrDate();
			for(TRpReportGroup group: reportGroups){
				// With effectStatus '1', today must fall within beginDate and endDate, both ends
				// included. With effectStatus '2' the dates are ignored. Either way status must be
				// '2'.
				String hql = "from  TRpPublish publish where 1=1 and ((effectStatus='1' and beginDate<='" + currDate +"' and endDate>='" + currDate +"' ) or effectStatus='2') and status='2' and publish.id = '" + group.getReportId() +"'";
				List<TRpPublish> reportList = BaseDAOUtils.getHQLDAO().queryByQL2List(hql);
				if(reportList != null && !reportList.isEmpty()){
					publishes.add(reportList.get(0));
				}
			}
			// Catalogs are added before reports, so if a catalog and a report share an id, the
			// catalog node is kept.
			for(TRpCatalog catalog: catalogs){
				ReportCatalogTreeNode treeNode = convert(catalog);
				// a catalog or report that several of the user's roles were granted is shown once
				if(nodes.containsKey(treeNode.getId())){
					continue;
				}
				nodes.put(treeNode.getId(), treeNode);
				if(!map.containsKey(treeNode.getPid())){
					map.put(treeNode.getPid(), new ArrayList<ReportCatalogTreeNode>());
				}
				map.get(treeNode.getPid()).add(treeNode);
			}
			for(TRpPublish publish: publishes){
				ReportCatalogTreeNode treeNode = convert(publish);
				if(nodes.containsKey(treeNode.getId())){
					continue;
				}
				nodes.put(treeNode.getId(), treeNode);
				if(!map.containsKey(treeNode.getPid())){
					map.put(treeNode.getPid(), new ArrayList<ReportCatalogTreeNode>());
				}
				map.get(treeNode.getPid()).add(treeNode);
			}


			// Report nodes hang under the catalog whose id equals their catalogId. A report whose
			// catalog was not granted is attached to no node but still appears in the returned
			// list.
			for(ReportCatalogTreeNode node: nodes.values()){
				if(map.containsKey(node.getId())){
					node.getChildren().addAll(map.get(node.getId()));
				}
				if(node.isHasChild() && node.getChildren().size()>0){
					node.setChecked(false);
				}
			}

			return new ArrayList<ReportCatalogTreeNode>(nodes.values());
		}
		return new ArrayList<ReportCatalogTreeNode>();
	}


	/**
	 * Catalog nodes are marked as not selectable, so in this tree only report nodes can be picked.
	 */
	private ReportCatalogTreeNode convert(TRpCatalog obj){
		ReportCatalogTreeNode node = new ReportCatalogTreeNode();
		node.setCanSelected(false);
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
	 * A report node takes the catalog id as its parent, and its text is name, "_" and version:
	 * "Sales" with version 3 gives "Sales_3". Its type is fixed to "2", it carries reportId, and
	 * no icon is set.
	 */
	private ReportCatalogTreeNode convert(TRpPublish obj){
		ReportCatalogTreeNode node = new ReportCatalogTreeNode();
		node.setCanSelected(true);
		node.setId(StringUtils.strip(obj.getId()));
		node.setPid(StringUtils.strip(obj.getCatalogId()));
		if(StringUtils.equalsIgnoreCase(node.getId(), node.getPid())){
			node.setPid(null);
		}
		node.setText(obj.getName()+"_"+obj.getVersion());
		node.setHasChild(false);
		node.setType("2");
		node.setReportType(obj.getReportType());
		node.setReportId(obj.getReportId());
		return node;
	}

}
