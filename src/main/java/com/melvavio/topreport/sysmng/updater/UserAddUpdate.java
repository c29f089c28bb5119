/*
 * Builds a TlrInfo user record from the first row of the UserManagerAdd dataset and passes it to
 * management.OperMngOperation, with the request's "op" parameter as the command. When op is
 * topReportUserModify and an old password was entered, the old password is encrypted and compared
 * with the stored one before the new password is copied in. The encryption mode comes from system
 * parameter PSWD/ENC_MODE, defaulting to AES128. A mismatch raises a common exception and nothing
 * is submitted. Without an old password, or for any other command, the row is copied as it stands.
 */
package com.melvavio.topreport.sysmng.updater;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.business.common.service.CommonService;
import com.melvavio.ebank.business.management.service.PasswordService;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.entity.data.mng.TlrInfo;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class UserAddUpdate extends BaseUpdate {

    public UpdateReturnBean saveOrUpdate(
            MultiUpdateResultBean multiUpdateResultBean,
            HttpServletRequest request, HttpServletResponse response)
            throws AppException {
        try
        {
            UpdateReturnBean updateReturnBean = new UpdateReturnBean();
            
            UpdateResultBean updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID("UserManagerAdd");
            
          TlrInfo bean = null;
            // Only the first row is read; if the dataset is empty, bean stays null and null is
            // still passed as IN_TLRINFO.
            if(updateResultBean.hasNext()){
                bean = new TlrInfo();
                Map map = updateResultBean.next();
                if(updateResultBean.getParameter("op").equals("topReportUserModify")){//修改
                    String oldString=map.get("oldpwd").toString();
                    if(StringUtils.isNotBlank(oldString)){//输入了旧密码
                        String encMethod = CommonService.getInstance().getSysParamDef("PSWD",
                                "ENC_MODE",
                                "AES128");
                        // The entered old password is encrypted with the configured mode so it can
                        // be compared with the password field of the stored TlrInfo, which is
                        // looked up by the row's tlrno.
                        String oldpwd=PasswordService.getInstance().EncryptPassword(oldString, encMethod);
                        TlrInfo stored=(TlrInfo)ROOTDAOUtils.getROOTDAO().query(TlrInfo.class, map.get("tlrno").toString());
                        if(oldpwd.equals(stored.getPassword())){
                            mapToObject(bean, map);
                            // After mapToObject fills the bean, its password field is replaced
                            // with the row's newpwd value exactly as entered.
                            bean.setPassword(map.get("newpwd").toString());
                        }else{
                            ExceptionUtil.throwCommonException("输入的旧密码不对，请重新输入。"); 
                        }
                    }
                    else{//没输入旧密码
                        // With no old password given, the row is copied as it stands and newpwd is
                        // not applied to the bean.
                        mapToObject(bean, map);
                    }
                }
                else{
                    mapToObject(bean, map);
                }
                
            }
            OperationContext oc = new OperationContext();
            oc.setAttribute("cmd", updateResultBean.getParameter("op"));//获取操作类型
            oc.setAttribute("IN_TLRINFO", bean);
            OPCaller.call("management.OperMngOperation", oc);
            return updateReturnBean;
        }
        catch(AppException appEx)
        {
            // AppExceptions, including the wrong-old-password one, are rethrown unchanged; all
            // other exceptions are wrapped as a system-module AppException below.
            throw appEx;
        }
        catch(Exception ex)
        {
            throw new AppException(Module.SYSTEM_MODULE, Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
        }
    }
}
