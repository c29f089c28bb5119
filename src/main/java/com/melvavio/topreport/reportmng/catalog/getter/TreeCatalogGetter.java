/*
 * Returns report catalogs as a tree for the commquery framework, filtered by the request
 * parameters "type" and "reportType". The "parentId" parameter names one catalog that is marked
 * not selectable. call builds HQL with positional placeholders and collects their values in the
 * same order, then loads matching catalogs by creation time. Each catalog is converted to a
 * ReportCatalogTreeNode, and buildTree links children to parents by id. The flat list is placed in
 * the Result as one page.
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

public class TreeCatalogGetter extends BaseGetter {

    @Override
    public Result call() throws AppException {

        List<ReportCatalogTreeNode> list = new ArrayList<ReportCatalogTreeNode>();
        // This value does not filter the query; convert only uses it to decide which node cannot
        // be selected.
        String id = getCommQueryServletRequest().getParameter("parentId");
        String type = getCommQueryServletRequest().getParameter("type");
        String reportType = getCommQueryServletRequest().getParameter("reportType");

        StringBuffer hql = new StringBuffer();
        hql.append(" from TRpCatalog catalog where 1=1 ");
        List<Object> values = new ArrayList<Object>();

        if (StringUtils.isNotBlank(type)) {
            hql.append(" and catalog.type = ?");
            values.add(type);

            // For type "1", only catalogs created by the current teller, or catalogs without a
            // parent, are returned.
            if (type.equals("1")) {
                String trlno = GlobalInfo.getCurrentInstance().getTlrno();
                hql.append(" and ( catalog.createdBy = ? or catalog.parentId is null )");
                values.add(trlno);
            }
        }

        if (StringUtils.isNotBlank(reportType)) {
            // Catalogs whose reportType is null match any requested reportType.
            hql.append(" and ( catalog.reportType = ? or catalog.reportType is null) ");
            values.add(reportType);
        }

        hql.append("order by catalog.createdTime ");

        // values.toArray() supplies the parameters in the order their placeholders were appended.
        Iterator<TRpCatalog> it = (Iterator<TRpCatalog>) BaseDAOUtils.getHQLDAO().getHibernateTemplate().find(hql.toString(), values.toArray()).iterator();

        while (it.hasNext()) {
            TRpCatalog obj = it.next();
            list.add(convert(obj, id));
        }

        buildTree(list, id);

        ResultMng.fillResultByList(getCommonQueryBean(), getCommQueryServletRequest(), list, getResult());
        getResult().setContent(list);
        // The whole tree is returned in one response, so the page count is fixed at 1.
        getResult().getPage().setTotalPage(1);
        getResult().init();

        return getResult();
    }

    /**
     * Groups nodes by pid, then gives each node the nodes grouped under its id, skipping a node
     * with the same id. Nodes keep their place in the flat list, so children appear both nested
     * and at top level.
     */
    private void buildTree(List<ReportCatalogTreeNode> li, String id) {
        Map<String, List<ReportCatalogTreeNode>> m = new HashMap<String, List<ReportCatalogTreeNode>>();

        for (ReportCatalogTreeNode node : li) {
            String key = node.getPid();
            if (!m.containsKey(key)) {
                m.put(key, new ArrayList<ReportCatalogTreeNode>());
            }
            m.get(key).add(node);

        }

        for (ReportCatalogTreeNode node : li) {
            String key = node.getId();

            if (m.containsKey(key)) {
                for (ReportCatalogTreeNode child : m.get(key)) {
                    if (!StringUtils.equalsIgnoreCase(key, child.getId()))
                        node.getChildren().add(child);
                }
            }
            // hasChild is true only when at least one child was attached.
            node.setHasChild(node.getChildren().size() > 0);
        }
    }

    public void remove(String parentId, Map<String, List<ReportCatalogTreeNode>> m, ReportCatalogTreeNode parent, List<ReportCatalogTreeNode> li) {
        if (m.containsKey(parentId)) {
            for (ReportCatalogTreeNode child : m.get(parentId)) {
                remove(child.getId(), m, child, li);
            }

            m.remove(parentId);
            li.remove(m.get(parentId));
        }
    }

    private ReportCatalogTreeNode convert(TRpCatalog obj, String id) {
        ReportCatalogTreeNode node = new ReportCatalogTreeNode();
        // The comparison uses the raw entity id before stripping, so the parentId parameter must
        // match it exactly.
        if (id != null && id.equals(obj.getId())) {
            node.setCanSelected(false);
        } else {
            node.setCanSelected(true);
        }

        node.setId(StringUtils.strip(obj.getId()));
        node.setPid(StringUtils.strip(obj.getParentId()));
        // A catalog listed as its own parent gets pid null, so buildTree does not attach it under
        // itself.
        if (StringUtils.equalsIgnoreCase(node.getId(), node.getPid())) {
            node.setPid(null);
        }

        node.setText(obj.getName());
        // hasChild starts false; buildTree sets its final value.
        node.setHasChild(false);
        node.setType(obj.getType());
        node.setReportType(obj.getReportType());
        return node;
    }
}
