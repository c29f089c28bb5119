/*
 * Reads and writes TRpAdhocDatasetRef rows, with each method handing straight off to the shared
 * HQL and root DAO helpers. Callers reach the instance through the application context under
 * BEAN_ID, so the bean must be registered there.
 */
package com.melvavio.topreport.adhoc.service;

import com.melvavio.ebank.business.common.DAOUtils;
import com.melvavio.ebank.business.common.PageQueryCondition;
import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.orm.HQLDAO;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.entity.TRpAdhocDatasetRef;

import java.util.List;

public class AdhocDatasetRefService {

    /**
     * Bean id that getInstance looks up; it must match the name the bean is registered under in
     * the context.
     */
    public static final transient String BEAN_ID = "topreport.AdhocDatasetRefService";

    public static AdhocDatasetRefService getInstance() {
        return (AdhocDatasetRefService) ApplicationContextUtils.getBean(AdhocDatasetRefService.BEAN_ID);
    }

    /**
     * The caller's HQL runs unchanged; only paging is added.
     */
    public PageQueryResult list(int pageIndex, int pageSize, String hql) throws CommonException {
        PageQueryCondition queryCondition = new PageQueryCondition();
        queryCondition.setQueryString(hql);
        queryCondition.setPageIndex(pageIndex);
        queryCondition.setPageSize(pageSize);
        HQLDAO hqlDAO = DAOUtils.getHQLDAO();
        return hqlDAO.pageQueryByQL(queryCondition);
    }
    
    public List<TRpAdhocDatasetRef> getDatasetRefById(String id) throws CommonException {
        ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
        // Matches on adhocId, not the row's own id, so one adhoc may yield several refs or an
        // empty list.
        String hql = " from TRpAdhocDatasetRef ref where ref.adhocId = ?";
        return (List<TRpAdhocDatasetRef>) rootdao.getHibernateTemplate().find(hql, id);
    }
    
    
    public TRpAdhocDatasetRef load(String id) throws CommonException {
        // Looks up by primary key, unlike getDatasetRefById.
        return (TRpAdhocDatasetRef) ROOTDAOUtils.getROOTDAO().query(TRpAdhocDatasetRef.class, id);
    }

    public void delete(String id) throws CommonException {
        ROOTDAOUtils.getROOTDAO().delete(TRpAdhocDatasetRef.class, id);
    }

    public void save(TRpAdhocDatasetRef adhoc) throws CommonException {
        ROOTDAOUtils.getROOTDAO().save(adhoc);
    }

    public void update(TRpAdhocDatasetRef adhoc) throws CommonException {
        ROOTDAOUtils.getROOTDAO().update(adhoc);
    }

}
