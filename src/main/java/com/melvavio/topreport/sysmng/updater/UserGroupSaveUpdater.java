/*
 * Saves new and edited user groups from the UserGroupAdd dataset through
 * management.TPRoleMngApplyOperation with CMD "SAVE". Each row is copied into a RoleInfo, given
 * the request's funcStr parameter as its role list, and then sorted by the dataset's record state.
 * State 1 builds a fresh RoleInfo with fixed status, st and lock values for insertion. State 2
 * loads the stored group by ID and overlays the edited fields for update. Before any rows are
 * read, the session's transaction date must parse as yyyy-MM-dd, and two exception types from the
 * operation call are turned into duplicate-entry messages.
 */
package com.melvavio.topreport.sysmng.updater;

import com.melvavio.commquery.result.MultiUpdateResultBean;
import com.melvavio.commquery.result.UpdateResultBean;
import com.melvavio.commquery.result.UpdateReturnBean;
import com.melvavio.ebank.business.common.BaseDAOUtils;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.RoleInfoDAO;
import com.melvavio.ebank.entity.data.mng.RoleInfo;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.DataFormat;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.ebank.framework.web.commQuery.BaseUpdate;
import com.melvavio.exception.AppException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.dao.DataIntegrityViolationException;

/**
 * 用户组信息修改MDW
 */
public class UserGroupSaveUpdater extends BaseUpdate {

    /**
     * ID of the dataset that holds the group rows being saved.
     */
    private static final String DATASET_ID = "UserGroupAdd";

    @Override
    public UpdateReturnBean saveOrUpdate(MultiUpdateResultBean multiUpdateResultBean, HttpServletRequest request, HttpServletResponse response)
            throws AppException {
        GlobalInfo gi = GlobalInfo.getCurrentInstance();

        UpdateReturnBean updateReturnBean = new UpdateReturnBean();
        UpdateResultBean updateResultBean = multiUpdateResultBean.getUpdateResultBeanByID(DATASET_ID);

        RoleInfoDAO roleInfoDAO = BaseDAOUtils.getRoleInfoDAO();
        RoleInfo bean = null;
        List updateList = new ArrayList();
		List insertList = new ArrayList();
		List delList = new ArrayList();

		/** 日期计算 */
        try {
        	// Only parsing success matters here: a transaction date that does not fit yyyy-MM-dd
        	// stops the save with a common exception before any row is read.
        	new SimpleDateFormat("yyyy-MM-dd").parse(gi.getTxdate().toString());
        } catch (ParseException e) {
            ExceptionUtil.throwCommonException("日期转换错误");
        }

        while (updateResultBean.hasNext()) {
            bean = new RoleInfo();
            Map<String, String> map = updateResultBean.next();

            mapToObject(bean, map);

            // funcStr is a request-level parameter, so every row in one save gets the same role
            // list.
            String funcStr = updateResultBean.getParameter("funcStr");
            bean.setRoleList(funcStr);
            // Record states other than 1 and 2 match no case, so such rows are skipped and nothing
            // is queued for them.
            switch (updateResultBean.getRecodeState()) {
            case 1: // 新增
            	RoleInfo insertBean = new RoleInfo();
            	insertBean.setId(bean.getId());
            	insertBean.setEffectDate(bean.getEffectDate());
            	insertBean.setExpireDate(bean.getExpireDate());
                // New groups start with status "1", st "4", unlocked ("0") and empty misc fields,
                // whatever the row held for those fields.
                insertBean.setStatus("1");
                insertBean.setRoleName(bean.getRoleName());
                insertBean.setBrclass(bean.getBrclass());
                insertBean.setMisc("");
    			insertBean.setMiscflgs("");
                insertBean.setSt("4");
                insertBean.setIsLock("0");
                insertBean.setRoleList(bean.getRoleList());
                insertList.add(insertBean);
                break;
            case 2: // 修改
            	RoleInfo updateBean = new RoleInfo();

                // The stored record is loaded by ID so that fields not edited on the page keep
                // their stored values.
                updateBean = roleInfoDAO.findById(bean.getId());
                if (!DataFormat.isEmpty(bean.getEffectDate())) {//如果页面上的生效日期不为空，就以页面的为准，否则就是不更新
                    updateBean.setEffectDate(bean.getEffectDate());
                }
                // The expiry date follows the same rule as the effective date: an empty page value
                // leaves the stored date in place.
                if (!DataFormat.isEmpty(bean.getExpireDate())) {
                    updateBean.setExpireDate(bean.getExpireDate());
                }


                // Unlike the dates and status, role name, brclass and role list are always
                // overwritten, even with empty page values.
                updateBean.setRoleName(bean.getRoleName());
                String status = bean.getStatus();
                if(status != null && !status.equals("")){
                    updateBean.setStatus(status);
                }    	        
                updateBean.setBrclass(bean.getBrclass());
    		    updateBean.setRoleList(bean.getRoleList());
    		    
    		    // Every edited group is marked st "2" and locked ("1").
    		    updateBean.setSt("2");
    		    updateBean.setIsLock("1");
    		    updateList.add(updateBean);
    		    
                break;
            }
        }
        OperationContext oc = new OperationContext();
		oc.setAttribute("IN_INSERT", insertList);
		oc.setAttribute("IN_UPDATE", updateList);
		oc.setAttribute("IN_DELET", delList);
		oc.setAttribute("CMD", "SAVE");
		// A DataIntegrityViolationException is reported as a duplicate position number and an
		// IncompatibleClassChangeError as a duplicate group name; other failures propagate
		// unchanged.
		try{
			OPCaller.call("management.TPRoleMngApplyOperation", oc);
		}catch(DataIntegrityViolationException e1 ){
			ExceptionUtil.throwCommonException("岗位编号 重复，请重新填写！");
		}catch(IncompatibleClassChangeError e2 ){
			ExceptionUtil.throwCommonException("用户组名称 重复，请重新填写！");
		}
        return updateReturnBean;
    }
}
