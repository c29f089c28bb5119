/*
 * Returns the tree of type '1' catalogs that the current teller created, together with every type
 * '1' catalog that has no parent. The optional "_id" and "reportType" parameters each add a clause
 * with its own bound value. Rows are converted to nodes, linked into parent and child lists by
 * buildTree, and the full flat list is returned as one page.
 */
package com.melvavio.topreport.reportmng.catalog.getter;

import com.melvavio.commquery.result.Result;
import com.melvavio.commquery.result.ResultMng;
import com.melvavio.ebank.business.common.BaseDAOUtils;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 自定义报表树获得
 * 
 */
public class PrivateCatalogGetter extends BaseGetter{
	@Override
	public Result call() throws AppException {
		List<ReportCatalogTreeNode> list=new ArrayList<ReportCatalogTreeNode>();

		StringBuffer hql=new StringBuffer();
		// "1=1" lets every later clause begin with "and".
		hql.append(" from TRpCatalog catalog where 1=1 and catalog.type='1' ");
		String id=this.getCommQueryServletRequest().getParameter("_id");
		String reportType = commQueryServletRequest.getParameter("reportType");
		// Values must be added in the same order as the "?" placeholders appended to hql.
		List<Object> values = new ArrayList<Object>();
		if (StringUtils.isNotBlank(id)) {
			hql.append(" and catalog.id=?");
			values.add(id);
		}
		if(StringUtils.isNotBlank(reportType)){
			hql.append( "  and ( catalog.reportType = ? or catalog.reportType is null )");
			values.add(reportType);
		}

		String trlno = GlobalInfo.getCurrentInstance().getTlrno();

		// The teller clause is always appended, so values always holds at least one element.
		hql.append( " and ( catalog.createdBy = ? or catalog.parentId is null )");
		values.add(trlno);

		hql.append(" order by catalog.createdTime ");


		@SuppressWarnings("unchecked")
		Iterator<TRpCatalog> it= (Iterator<TRpCatalog>) BaseDAOUtils.getHQLDAO().getHibernateTemplate().find(hql.toString(), values.toArray()).iterator();
		while (it.hasNext()) {
			TRpCatalog obj=it.next();
			list.add(convert(obj));
		}
		this.buildTree(list);

		ResultMng.fillResultByList(this.getCommonQueryBean(), this
				.getCommQueryServletRequest(), list, this.getResult());
		getResult().setContent(list);
		getResult().getPage().setTotalPage(1);
		getResult().init();
		return getResult();
	}

	/**
	 * Works in two passes. The first groups the nodes by parent id, with roots under the null key.
	 * The second gives each node every node whose pid equals its id and sets hasChild from the
	 * final count; for example, a node that receives two children gets hasChild true. Nodes stay
	 * in the list whether or not they are children.
	 */
	private void buildTree(List<ReportCatalogTreeNode> li){
		Map<String,List<ReportCatalogTreeNode>>  childrenByPid = new HashMap<String, List<ReportCatalogTreeNode>>();
			for(ReportCatalogTreeNode node: li){
				String key = node.getPid();
				if(!childrenByPid.containsKey(key)){
					childrenByPid.put(key, new ArrayList<ReportCatalogTreeNode>());
				}
				childrenByPid.get(key).add(node);
			}
			for(ReportCatalogTreeNode node: li){
				String key = node.getId();
				if(childrenByPid.containsKey(key)){
					for(ReportCatalogTreeNode child: childrenByPid.get(key)){
						// Keeps a node out of its own child list when its id matches the key.
						if(!StringUtils.equalsIgnoreCase(key, child.getId())){
							node.getChildren().add(child);
						}
					}
				}
				node.setHasChild( node.getChildren().size()>0);
			}
	}


	/**
	 * Strips the ids and makes a parent id equal to the node's own id, ignoring case, into a root;
	 * these nodes can be selected.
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

}
