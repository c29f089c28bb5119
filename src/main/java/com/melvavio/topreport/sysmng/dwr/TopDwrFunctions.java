/*
 * Rewrites a role's permission set in two stages. First it compares the stored role–function links
 * with a comma-separated list of function ids. Links that are still listed are kept, missing ones
 * are added, and the rest are deleted. Then it treats rid as a comma-separated list of group ids
 * and replaces each group's catalog and report links with the entries in funcs1. Each funcs1 entry
 * has the form id_flag, where a flag of "0" marks a catalog and any other flag marks a report.
 */
package com.melvavio.topreport.sysmng.dwr;

import com.melvavio.ebank.business.common.DAOUtils;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.entity.dao.mng.RoleFuncRelDAO;
import com.melvavio.ebank.entity.data.mng.RoleFuncRel;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.topreport.entity.TRpCatalogGroup;
import com.melvavio.topreport.entity.TRpReportGroup;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class TopDwrFunctions {
	
	public int updateRoleFunc(String rid, String funcs, String funcs1) throws CommonException {
		// Stored links keyed by function id as a string, so they can be matched directly against
		// the tokens of funcs.
		Hashtable<String,RoleFuncRel> oldfuncs = new Hashtable<String,RoleFuncRel>(); 
		       

		// Used as a set. Putting an id as both key and value collapses duplicates, so "5,7,5"
		// becomes {5, 7}.
		Hashtable<String,String> newfuncs = new Hashtable<String,String>();
		
		RoleFuncRelDAO rfrd = DAOUtils.getRoleFuncRelDAO();		
		List rfuncs = rfrd.findByRoleid(Integer.parseInt(rid));
		Iterator it = rfuncs.iterator();
		while (it.hasNext()) {
			RoleFuncRel rfr = (RoleFuncRel)it.next();
			oldfuncs.put(rfr.getFuncid().toString(),rfr);
		}
			
		// StringTokenizer skips empty tokens, so "5,,7" yields only 5 and 7.
		StringTokenizer st = new StringTokenizer(funcs,",");
		while (st.hasMoreTokens()) {
			String fid = st.nextToken();			
			if (!newfuncs.containsKey(fid)) {
				newfuncs.put(fid,fid);
			}
		}
		
		//删除/及添加
		Iterator itnew = newfuncs.keySet().iterator();
		while (itnew.hasNext()) {
			String newfid = (String)itnew.next();
			// An id found in both maps is removed from oldfuncs, leaving that stored link
			// untouched. For example, with stored {3, 5} and funcs "5,7": 5 is kept, 7 is saved as
			// a new link, and 3 is left in oldfuncs.
			if (oldfuncs.containsKey(newfid)) {
				oldfuncs.remove(newfid);
			}
			else {
				RoleFuncRel newrfr = new RoleFuncRel();
				newrfr.setFuncid(newfid);
				newrfr.setRoleId(Integer.parseInt(rid));
				rfrd.save(newrfr);
			}
		}
			
		//准备删除
		Enumeration en = oldfuncs.keys();
		// Whatever is left in oldfuncs was not requested, so it is deleted. In the example above,
		// that is function 3.
		while (en.hasMoreElements()) {
			Object key_num = en.nextElement();
			RoleFuncRel oldrfr = oldfuncs.get(key_num);
			rfrd.delete(oldrfr);
		}
		
		/*
		 * 删除关系
		 */			
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
			
		String[] reportIdArray = funcs1.split(",");// 角色关联的来自菜单的报表id
		
		String[] groupIdArray = rid.split(",");// 第一列表选中的报表组
		
		// An empty funcs1 clears every catalog and report link for each group id in rid.
		if ((funcs1 == null || funcs1.length() == 0)) {//删除所有的报表组和目录关系
			for (String groupIds : groupIdArray) {
				rootdao.getHibernateTemplate().bulkUpdate("delete from TRpCatalogGroup catalogGroup where catalogGroup.groupId = ?", groupIds);
				rootdao.getHibernateTemplate().bulkUpdate("delete from TRpReportGroup reportGroup where reportGroup.groupId = ?", groupIds);
			}
		}
		if ((rid == null || rid.length() == 0 )) {
			for (String id: reportIdArray) {
				// Splits "12_0" into catalog id 12 with flag 0, which clears catalog links. "34_1"
				// clears the report links of report 34.
				if (id.split("_")[1].equals("0"))
					rootdao.getHibernateTemplate().bulkUpdate("delete from TRpCatalogGroup catalogGroup where catalogGroup.catalogId = ?", id.split("_")[0]);
				else
					rootdao.getHibernateTemplate().bulkUpdate("delete from TRpReportGroup reportGroup where reportGroup.reportId = ?", id.split("_")[0]);
			}
		}
		// When both lists are non-empty, each group's links are cleared first. The new links are
		// then created, so the final set matches funcs1 exactly without duplicates.
		if ((funcs1 != null && funcs1.length() > 0 ) && (rid != null && rid.length() > 0 )) {
			for (String groupIds : groupIdArray) {
				rootdao.getHibernateTemplate().bulkUpdate("delete from TRpReportGroup reportGroup where reportGroup.groupId = ?", groupIds);
				rootdao.getHibernateTemplate().bulkUpdate("delete from TRpCatalogGroup catalogGroup where catalogGroup.groupId = ?", groupIds);				
				
				// 新增关系
				for (String id : reportIdArray) {
					if (id.split("_")[1].equals("0")) {// 表示是目录
						TRpCatalogGroup group = new TRpCatalogGroup();
						group.setGroupId(groupIds);
						group.setCatalogId(id.split("_")[0]);
						// Each new link records the current teller number and the transaction date
						// from GlobalInfo as its creator and creation time.
						group.setCreatedBy(GlobalInfo.getCurrentInstance().getTlrno());
						group.setCreatedTime(DateUtil.Time14ToString2(GlobalInfo.getCurrentInstance().getTxnDate()));
						rootdao.save(group);
					} else {
						TRpReportGroup group = new TRpReportGroup();
						group.setGroupId(groupIds);
						group.setReportId(id.split("_")[0]);
						group.setCreatedBy(GlobalInfo.getCurrentInstance().getTlrno());
						group.setCreatedTime(DateUtil.Time14ToString2(GlobalInfo.getCurrentInstance().getTxnDate()));
						rootdao.save(group);
					}
				}				
			}
		}
		// The only return value is 0. Failures surface as exceptions.
		return 0;
	}
	
}
