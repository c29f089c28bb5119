/*
 * Turns a user-group membership screen into TlrRoleRel changes. Rows from the
 * UserGroupQueryTlrRole dataset marked "left" become deletions, and rows from the UserQueryTlrRole
 * dataset marked "right" become insertions; each is tied to the roleId parameter of the first
 * dataset. The two lists are submitted together, with an empty update list and CMD "TlrRoleRel",
 * to management.TPRoleMngApplyOperation. Failures other than AppException are wrapped as
 * system-module AppExceptions.
 */
package com.melvavio.topreport.sysmng.updater;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.entity.data.mng.TlrRoleRel;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserGroupUsersMngUpdate extends BaseUpdate {

    @SuppressWarnings("unchecked")
    public UpdateReturnBean saveOrUpdate(
            MultiUpdateResultBean multiUpdateResultBean,
            HttpServletRequest request, HttpServletResponse response)
            throws AppException {
        try
        {
            UpdateReturnBean updateReturnBean = new UpdateReturnBean();
            
            UpdateResultBean updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("UserGroupQueryTlrRole");
            // roleId is read once from the first dataset and reused in both loops, so all
            // relations built here belong to one group.
            String roleId = updateResultBean.getParameter("roleId");//获取用户组编号
            List<TlrRoleRel> deltlrRoleRel = new ArrayList<TlrRoleRel>();
            TlrRoleRel dtrr =  null;
            while(updateResultBean.hasNext()){
                dtrr = new TlrRoleRel();
                Map map = updateResultBean.next();
                // 被移出用户组的用户在"left"
                if (map.get("position").toString().equals("left")){
                    String tlrno = map.get("tlrno").toString();//获取用户号
                    // Integer.valueOf parses the group ID for each matching row; a non-numeric
                    // roleId raises NumberFormatException, which the generic catch wraps as an
                    // AppException.
                    dtrr.setRoleId(Integer.valueOf(roleId));
                    dtrr.setTlrno(tlrno);
                    deltlrRoleRel.add(dtrr);
                }
            }
            
            UpdateResultBean userUpdateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("UserQueryTlrRole");
            List<TlrRoleRel> aTlrRoleRel = new ArrayList<TlrRoleRel>();
            TlrRoleRel atrr =  null;
            while(userUpdateResultBean.hasNext()){
                atrr = new TlrRoleRel();
                // Rows of the second dataset not marked "right" are ignored; for example, with
                // rows A(right) and B(left), only A's user number is queued for insertion.
                Map map = userUpdateResultBean.next();
                // 新加入用户组的用户在"right"
                if (map.get("position").toString().equals("right")){
                    String tlrno = map.get("tlrno").toString();//获取用户号
                    atrr.setRoleId(Integer.valueOf(roleId));
                    atrr.setTlrno(tlrno);
                    aTlrRoleRel.add(atrr);
                }
            }
            OperationContext oc = new OperationContext();
            oc.setAttribute("IN_INSERT", aTlrRoleRel);
            oc.setAttribute("IN_DELET", deltlrRoleRel);
            oc.setAttribute("IN_UPDATE", new ArrayList<TlrRoleRel>());
            // The same operation receives CMD "SAVE" and "del" from the group save and delete
            // updaters; here the command is "TlrRoleRel".
            oc.setAttribute("CMD", "TlrRoleRel");
            OPCaller.call("management.TPRoleMngApplyOperation", oc);
            return updateReturnBean;
        }
        catch(AppException appEx)
        {
            // AppExceptions are rethrown unchanged; only other exceptions are wrapped below.
            throw appEx;
        }
        catch(Exception ex)
        {
            throw new AppException(Module.SYSTEM_MODULE, Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
        }
    }
}
