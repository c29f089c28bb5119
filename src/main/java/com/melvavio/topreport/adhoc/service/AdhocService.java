/*
 * Stores and queries TRpAdhoc definitions and keeps their names unique within a catalog. CRUD and
 * paged listing hand off to the shared DAO helpers. formatName loops over isValid, running one
 * count query per round, until it finds a free name. The service is fetched from the application
 * context by BEAN_ID.
 */
package com.melvavio.topreport.adhoc.service;

import com.melvavio.ebank.business.common.DAOUtils;
import com.melvavio.ebank.business.common.PageQueryCondition;
import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.orm.HQLDAO;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.entity.TRpAdhoc;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AdhocService {

    public static final transient String BEAN_ID = "topreport.AdhocService";

    public static synchronized AdhocService getInstance() {
        return (AdhocService) ApplicationContextUtils.getBean(AdhocService.BEAN_ID);
    }

    /**
     * The given HQL is run as is, paged by the index and size supplied.
     */
    public PageQueryResult list(int pageIndex, int pageSize, String hql) throws CommonException {
        PageQueryCondition queryCondition = new PageQueryCondition();
        queryCondition.setQueryString(hql);
        queryCondition.setPageIndex(pageIndex);
        queryCondition.setPageSize(pageSize);
        HQLDAO hqlDAO = DAOUtils.getHQLDAO();
        return hqlDAO.pageQueryByQL(queryCondition);
    }

    public TRpAdhoc load(String id) throws CommonException {
        return (TRpAdhoc) ROOTDAOUtils.getROOTDAO().query(TRpAdhoc.class, id);
    }

    public void delete(String id) throws CommonException {
        ROOTDAOUtils.getROOTDAO().delete(TRpAdhoc.class, id);
    }

    public void save(TRpAdhoc adhoc) throws CommonException {
        ROOTDAOUtils.getROOTDAO().save(adhoc);
    }

    public void update(TRpAdhoc adhoc) throws CommonException {
        ROOTDAOUtils.getROOTDAO().update(adhoc);
    }
    
	public List<TRpAdhoc> getTRpAdhocListByCatalogId(String catalogId) throws CommonException {
		// Lists every definition in the catalog; an unknown id gives an empty list.
		String hql = " from TRpAdhoc adhoc where adhoc.catalogId=?";
		return (List<TRpAdhoc>) ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find(hql, catalogId);
	}

    /**
     * Returns true when no definition in the catalog has this name. A failed query is only
     * printed, so in that case it also returns true.
     */
    public boolean isValid(String adhocName, String catalogId) {
        boolean re = true;

        StringBuffer sb = new StringBuffer();
        sb.append("select count(foo.id) from TRpAdhoc foo where 1=1 and foo.name=? and foo.catalogId=?");

        Iterator<?> it = null;
        try {
            it = ROOTDAOUtils.getROOTDAO().queryByQL(sb.toString(), adhocName, catalogId);
            if (it.hasNext()) {

                // The count query yields one Number row, and a value above 0 means the name is
                // taken.
                Number con = (Number) it.next();
                if (con.intValue() > 0) {
                    re = false;
                }

            }
        } catch (CommonException e) {
            e.printStackTrace();
        }
        return re;
    }

    public String formatName(String name, String catalogId) {
        String notConflictName = name;
        int tmpIndex = name.lastIndexOf("_");
        if (tmpIndex > -1 && StringUtils.isNumeric(name.substring(tmpIndex))) {
            notConflictName = name.substring(0, tmpIndex);
        }

        int len = 1;
        // 例如： 报表名 名称重复 生成的结果为报表名称_1  如需要修改 请注意前台的名称校验 或者修改此段逻辑
        while (!getInstance().isValid(notConflictName, catalogId)) {
            notConflictName = new StringBuilder(String.valueOf(name)).append("_").append(len).toString();
            len++;
        }
        return notConflictName;
    }

}
