/*
 * Turns a branch user-assignment screen into relation changes. Rows from the BctlTlrCurrent
 * dataset marked "left" become deletions, and rows from the BctlTlrWait dataset marked "right"
 * become insertions; each is paired with the branch number from BctlTlrCurrent's parameters. Both
 * lists, an empty update list and the branch number go into one OperationContext passed to
 * BTMUpdateOperation, so additions and removals are submitted in a single call. Any failure other
 * than an AppException is wrapped as a system-module AppException with the default result code.
 */
package com.melvavio.topreport.sysmng.updater;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.entity.data.mng.TlrBctlRel;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BctlUsersMngUpdate extends BaseUpdate {

    public UpdateReturnBean saveOrUpdate(
            MultiUpdateResultBean multiUpdateResultBean,
            HttpServletRequest request, HttpServletResponse response)
            throws AppException {
        try
        {
            UpdateReturnBean updateReturnBean = new UpdateReturnBean();
            
            UpdateResultBean updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("BctlTlrCurrent");
            // The branch number is read only from the first dataset's parameters and reused in the
            // second loop, so every relation built here, added or removed, refers to the same
            // branch.
            String brno = updateResultBean.getParameter("brno");//机构号
            List<TlrBctlRel> deltlrBctlRel = new ArrayList<TlrBctlRel>();
            TlrBctlRel dtbr =  null;
            while(updateResultBean.hasNext()){
                dtbr = new TlrBctlRel();
                // Each row is checked by its "position" value; a row missing "position" or "tlrno"
                // fails on toString(), and that exception is wrapped by the generic catch below.
                Map map = updateResultBean.next();
                // 被移出机构的用户在"left"
                if (map.get("position").toString().equals("left")){
                    String tlrno = map.get("tlrno").toString();//获取用户号
                    dtbr.setBrNo(brno);
                    dtbr.setTlrNo(tlrno);
                    deltlrBctlRel.add(dtbr);
                }
            }
            
            UpdateResultBean bctlUpdateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("BctlTlrWait");
            List<TlrBctlRel> aTlrBctlRel = new ArrayList<TlrBctlRel>();
            TlrBctlRel atbr =  null;
            while(bctlUpdateResultBean.hasNext()){
                atbr = new TlrBctlRel();
                // Rows of the waiting dataset that are not marked "right" are ignored; for
                // example, with rows A(right) and B(left), only A's user number is queued for
                // insertion.
                Map map = bctlUpdateResultBean.next();
                // 新加入机构的用户在"right"
                if (map.get("position").toString().equals("right")){
                    String tlrno = map.get("tlrno").toString();//获取用户号
                    atbr.setBrNo(brno);
                    atbr.setTlrNo(tlrno);
                    aTlrBctlRel.add(atbr);
                }
            }
            OperationContext oc = new OperationContext();
            oc.setAttribute("IN_INSERT", aTlrBctlRel);
            oc.setAttribute("IN_DELET", deltlrBctlRel);
            // IN_UPDATE is still supplied, as an empty list, so the operation receives all three
            // list keys although this screen only inserts and deletes.
            oc.setAttribute("IN_UPDATE", new ArrayList<TlrBctlRel>());
            oc.setAttribute("brno", brno);
            OPCaller.call("BTMUpdateOperation", oc);
            return updateReturnBean;
        }
        catch(AppException appEx)
        {
            // AppExceptions are rethrown unchanged so their own module and code survive; only
            // other exceptions are wrapped below.
            throw appEx;
        }
        catch(Exception ex)
        {
            throw new AppException(Module.SYSTEM_MODULE, Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
        }
    }
}
