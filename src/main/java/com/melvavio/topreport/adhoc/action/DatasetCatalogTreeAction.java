/*
 * Loads every dataset catalog, ordered by creation time, and returns them as a JSON forest.
 * Catalogs with a blank parent id become roots, and the rest hang under their parent.
 * buildTreeNodes builds all the nodes first and links them second.
 */
package com.melvavio.topreport.adhoc.action;

import com.google.gson.Gson;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.utils.AdhocTreeNode;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.entity.TRpDatasetCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Returns the dataset catalog tree as JSON.
 * 
 */
public class DatasetCatalogTreeAction extends BaseAction {

	public static final String ICON_DATASET_CATALOG = "adhoc-icon-folder-database";

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		init(request);
		String json = null;
		List<AdhocTreeNode> nodes = null;
		StringBuffer hql = new StringBuffer(
				"select po from TRpDatasetCatalog po where 1=1 order by createdTime");

		List<TRpDatasetCatalog> catalogs = ROOTDAOUtils
				.getROOTDAO().queryByQL2List(hql.toString());
		// 所有分类返回
		nodes = buildTreeNodes(catalogs);

		Gson gson = new Gson();
		json = gson.toJson(nodes);

		response.setContentType("application/json;charset=UTF-8");
		response.setCharacterEncoding(ReportConfigUtils.ENCODE);
		response.getWriter().write(json);
		return null;
	}

	/**
	 * Two passes: the first makes one node per catalog keyed by id, so the second can find any
	 * parent whatever its position in the list. Every non-blank parentId must name a catalog in
	 * the list, because the parent looked up here is used without a null check. Children and roots
	 * keep the createdTime order of the query.
	 */
	private List<AdhocTreeNode> buildTreeNodes(List<TRpDatasetCatalog> catalogs) {
		List<AdhocTreeNode> roots = new ArrayList<AdhocTreeNode>();
		Map<String, AdhocTreeNode> nodeById = new HashMap<String, AdhocTreeNode>();
		Map<String, TRpDatasetCatalog> catalogById = new HashMap<String, TRpDatasetCatalog>();
		for (TRpDatasetCatalog catalog : catalogs) {
			catalogById.put(catalog.getId(), catalog);
			AdhocTreeNode node = new AdhocTreeNode(3, false);
			node.setId(catalog.getId());
			node.setText(catalog.getName());
			node.setIconCls(ICON_DATASET_CATALOG);
			// If two catalogs share an id, the later one replaces the earlier one in the map.
			nodeById.put(node.getId(), node);
		}
		for (TRpDatasetCatalog catalog : catalogs) {
			String pid = catalog.getParentId();
			AdhocTreeNode node = nodeById.get(catalog.getId());
			if (StringUtils.isNotBlank(pid)) {
				AdhocTreeNode pnode = nodeById.get(pid);
				pnode.addChild(node);
			} else {
				roots.add(node);
			}
		}
		return roots;
	}

}
