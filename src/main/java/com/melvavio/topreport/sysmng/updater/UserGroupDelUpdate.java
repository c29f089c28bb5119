/*
 * Deletes the user group (RoleInfo) chosen in the UserGroupManager dataset, but refuses when the
 * current user belongs to that group. The first row is copied into a RoleInfo, and the current
 * user's TlrRoleRel rows are queried by tlrno. Any relation whose role ID equals the bean's ID
 * raises a common exception before anything is submitted. Otherwise the bean is sent as the only
 * delete entry, with empty insert and update lists and CMD "del", to
 * management.TPRoleMngApplyOperation.
 */
package com.melvavio.topreport.sysmng.updater;

import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.business.common.BaseDAOUtils;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.entity.data.mng.RoleInfo;
import com.melvavio.ebank.entity.data.mng.TlrRoleRel;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.operation.orm.HQLDAO;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用户组删除
 */
public class UserGroupDelUpdate extends BaseUpdate {

    /**
     * ID of the dataset that holds the selected group row.
     */
    private static final String DATASET_ID = "UserGroupManager";

    @SuppressWarnings("unchecked")
	@Override
    public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean, HttpServletRequest request, HttpServletResponse response)
            throws AppException {

        UpdateReturnBean updateReturnBean = new UpdateReturnBean();
        UpdateResultBean updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID(DATASET_ID);

        RoleInfo bean = new RoleInfo();
        OperationContext oc = new OperationContext();
        ROOTDAOUtils.getROOTDAO();

        // Only the first row is used; with no rows the bean keeps its default fields and is still
        // submitted for deletion.
        if (updateResultBean.hasNext()) {
            Map<String, String> map = updateResultBean.next();
            mapToObject(bean, map);
        }
        
        /**判断要删除的用户组是不是自己所在的用户组，如果是，不能删除。*/
        
        HQLDAO dao = BaseDAOUtils.getHQLDAO();
        StringBuffer tlrRoleRel = new StringBuffer("select tlrRoleRel from TlrRoleRel tlrRoleRel")
        .append(" where tlrRoleRel.tlrno = '").append(GlobalInfo.getCurrentInstance().getTlrno()).append("'");
        List<TlrRoleRel> listTlr = dao.queryByQL2List(tlrRoleRel.toString());
        if(listTlr != null && !listTlr.isEmpty()){
            for(TlrRoleRel rel : listTlr){
                // Example: the current user has relations with role IDs 3 and 7; deleting group 7
                // throws here, while deleting group 5 passes the loop.
                if(rel.getRoleId().equals(bean.getId())){
                    ExceptionUtil.throwCommonException("不能删除当前用户所在的用户组，请重新选择用户组。");
                }
            }
        }
        
        List deleList = new ArrayList();
        List insetList = new ArrayList();
        List updateList = new ArrayList();
        
        // The delete list holds just this one group; the insert and update lists stay empty but
        // are still passed under their keys.
        deleList.add(bean);
        oc.setAttribute("IN_DELET", deleList);
        oc.setAttribute("IN_UPDATE", updateList);
        oc.setAttribute("IN_INSERT", insetList);
        oc.setAttribute("CMD", "del");
        OPCaller.call("management.TPRoleMngApplyOperation", oc);

        return updateReturnBean;
    }
}
