/*
 * Persists TRpImage rows and finds them by id or by name, delegating to the root DAO. Paged
 * listing goes through HQLDaoNoCursor rather than the HQL DAO that the other services use. Callers
 * get the instance from the application context under BEAN_ID.
 */
package com.melvavio.topreport.adhoc.service;

import com.melvavio.ebank.business.common.PageQueryCondition;
import com.melvavio.ebank.business.common.PageQueryResult;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.orm.HQLDaoNoCursor;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.entity.TRpImage;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ImageService {

    public static final transient String BEAN_ID = "topreport.ImageService";

    public static ImageService getInstance() {
        return (ImageService) ApplicationContextUtils.getBean(ImageService.BEAN_ID);
    }

    public PageQueryResult list(int pageIndex, int pageSize, String hql) throws CommonException {
        PageQueryCondition queryCondition = new PageQueryCondition();
        queryCondition.setQueryString(hql);
        queryCondition.setPageIndex(pageIndex);
        queryCondition.setPageSize(pageSize);
        // Runs the supplied HQL unchanged with the requested page index and size.
        return HQLDaoNoCursor.getInstance().pageQueryByQL(queryCondition);
    }

    public TRpImage load(String id) throws CommonException {
        return (TRpImage) ROOTDAOUtils.getROOTDAO().query(TRpImage.class, id);
    }

    public void delete(String id) throws CommonException {
        ROOTDAOUtils.getROOTDAO().delete(TRpImage.class, id);
    }

    public void save(TRpImage img) throws CommonException {
        ROOTDAOUtils.getROOTDAO().save(img);
    }

    public void update(TRpImage img) throws CommonException {
        ROOTDAOUtils.getROOTDAO().update(img);
    }

    public TRpImage findByName(String imageName) throws CommonException {
        TRpImage result = null;
        // Names are not assumed unique: with several matches, the first one the query returns is
        // used, and with none the result stays null.
        List li = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find("from TRpImage foo where foo.imageName=?", imageName);
        // CollectionUtils.isEmpty treats a null list as empty.
        if (!CollectionUtils.isEmpty(li)) {
            result = (TRpImage) li.get(0);
        }
        return result;
    }

}
