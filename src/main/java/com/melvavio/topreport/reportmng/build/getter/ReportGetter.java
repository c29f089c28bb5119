/*
 * Answers a paged report-list query from the common query framework. It reads paging and filter
 * parameters, builds an HQL query over TRpReport when reportType is "0" or over TRpAdhoc for any
 * other non-empty reportType, slices the requested page in memory, and fills the framework Result
 * with it. Report rows are given a string listing their dynamic templates. Adhoc rows are copied
 * into TRpReport objects so both branches return the same type. When reportType is null or empty,
 * no query runs, the page is empty and the total page count comes out as 1.
 */
package com.melvavio.topreport.reportmng.build.getter;

import com.melvavio.ebank.framework.util.DataFormat;
import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.Result;
import com.melvavio.commquery.result.ResultMng;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;
import com.melvavio.topreport.entity.TRpAdhoc;
import com.melvavio.topreport.entity.TRpDynamicTemplate;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.reportmng.template.service.DynamicTemplateService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查询报表信息
 */
public class ReportGetter extends BaseGetter{
    @SuppressWarnings({ "unchecked", "unused" })
    public Result call() throws AppException {
        try {
            super.setValue2DataBus("QUERY_REPORT_NAME", "定制报表查询");

            Map param = getCommQueryServletRequest().getParameterMap();
            
            // A missing everyPage or nextPage fails on toString or parseInt; the catch at the end
            // turns that into an AppException.
            int everypage = Integer.parseInt(param.get("everyPage").toString());
            int nextpage = Integer.parseInt(param.get("nextPage").toString());
            String name = (String)param.get("name");
            String flag = (String)param.get("flag");
            String catalogId = (String)param.get("catalogId");
            
            String reportType = (String)param.get("reportType");
            
            List list = new ArrayList();
            List resultList = new ArrayList(); 
            
            if(null != reportType && !reportType.equals("")){
            	if(reportType.equals("0")){//reportType: 0-老报表; 其他-零散报表
            		// Only rows with status '0' are listed; the criteria below are appended with
            		// positional parameters kept in values, in the same order as their
            		// placeholders.
            		String hql = " from TRpReport report where 1=1 and report.status = '0'";
            		List<Object> values = new ArrayList<Object>();
            		if(!DataFormat.isEmpty(catalogId)){
            			hql += " and report.catalogId = ? ";
            			values.add(catalogId);
            		}
            		if(!DataFormat.isEmpty(name)){
            			// The name is wrapped in % wildcards, so any report whose name contains it
            			// matches.
            			hql += " and report.name like ? ";
            			values.add("%" + name + "%");
            		}
            		// Only the exact string "true" limits the list to rows whose createdBy equals
            		// the current GlobalInfo tlrno.
            		if(flag != null && flag.equals("true")){//取当前用户创建的报表
            			String tlrno = GlobalInfo.getCurrentInstance().getTlrno();
            			hql += " and  report.createdBy = ?";
            			values.add(tlrno);
            		}
            		// Ascending createdTime gives a repeatable order, so page slices stay
            		// consistent between requests.
            		hql += " order by report.createdTime ";
            		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
            		list = rootdao.getHibernateTemplate().find(hql, values.toArray());
            		
            		// Example: everyPage 10, nextPage 3 and 25 rows give maxIndex 30, cut to 25,
            		// and a start of min(20, 25) = 20, so 5 rows. With nextPage 4 the start is
            		// min(30, 25) = 25, which gives an empty page. A nextPage below 1 gives a
            		// negative start, which subList rejects.
            		int maxIndex = nextpage*everypage;
            		if( maxIndex > list.size()) maxIndex = list.size();
            		resultList = list.subList(Math.min((nextpage - 1) * everypage, maxIndex), maxIndex);
            		
            		//每个报表带上它的动态模板id
            		DynamicTemplateService dynamicTemplateService = DynamicTemplateService.getInstance();
            		for(int i=0; i<resultList.size(); i++){
            			TRpReport report = (TRpReport)resultList.get(i); 
            			List<TRpDynamicTemplate> dynamicList = dynamicTemplateService.getTemplateByReportId(report.getId());
            			String dynamicTemplateId = "";
            			// Each template adds "&" and six comma-separated fields: begin date split
            			// after two characters, end date split the same way, template id, and
            			// name. For example, begin "0315", end "1231", id "T1" and name "Q" give
            			// "&03,15,12,31,T1,Q". A report with no templates gets "". A date shorter
            			// than two characters makes substring throw.
            			for(TRpDynamicTemplate dynamic : dynamicList)
            				dynamicTemplateId += ("&" + dynamic.getBeginDate().substring(0,2) +"," + dynamic.getBeginDate().substring(2) +"," + dynamic.getEndDate().substring(0,2) +","+ dynamic.getEndDate().substring(2)+","+dynamic.getTemplateId()+","+dynamic.getName());
            			report.setDynamicTemplateId(dynamicTemplateId);
            			resultList.set(i, report);
            		}
            	}else{
            		String hql = " from TRpAdhoc adhoc where 1=1 and adhoc.publishState = '0'";
            		List<Object> values = new ArrayList<Object>();
            		if(!DataFormat.isEmpty(catalogId)){
            			hql += " and adhoc.catalogId = ? ";
            			values.add(catalogId);
            		}
            		if(!DataFormat.isEmpty(name)){
            			hql += " and adhoc.name like ? ";
            			values.add("%" + name + "%");
            		}
            		if(flag != null && flag.equals("true")){//取当前用户创建的报表
            			String tlrno = GlobalInfo.getCurrentInstance().getTlrno();
            			hql += " and  adhoc.createdBy = ?";
            			values.add(tlrno);
            		}
            		
            		hql += " order by adhoc.createdTime ";
            		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
            		list = rootdao.getHibernateTemplate().find(hql, values.toArray());
            		
            		int maxIndex = nextpage*everypage;
            		if( maxIndex > list.size()) maxIndex = list.size();
            		resultList = list.subList(Math.min((nextpage - 1) * everypage, maxIndex), maxIndex);
            		
            		List newResultList = new ArrayList();
                    // Each adhoc row is copied into a new TRpReport. The template, data type,
                    // datasource and dynamic template fields stay null, and status takes
                    // publishState, which the query limits to '0'.
                    for(Object item : resultList){//把TRpAdhoc转成报表对象
                    	TRpAdhoc adhoc = (TRpAdhoc) item;
                    	TRpReport report = new TRpReport();
                    	
                    	report.setId(adhoc.getId());
                    	report.setName(adhoc.getName());
                    	report.setRemark(adhoc.getRemark());
                    	report.setTemplateId(null);
                    	report.setDataType(null);
                    	report.setDatasourceId(null);
                    	report.setCatalogId(adhoc.getCatalogId());
                    	report.setStatus(adhoc.getPublishState());
                    	report.setVersion(adhoc.getVersion());
                    	report.setOldId(adhoc.getOldId());
                    	report.setCreatedBy(adhoc.getCreatedBy());
                    	report.setCreatedTime(adhoc.getCreatedTime());
                    	report.setLastModifiedBy(adhoc.getLastModifiedBy());
                    	report.setLastModifiedTime(adhoc.getLastModifiedTime());
                    	report.setDynamicTemplateId(null);
                    	
                    	newResultList.add(report);
                    }
            		
                    resultList = newResultList;
            		
            	}
            	
           }
           
            
            // The page rows become the content, while the total page count is taken from the full
            // unpaged list.
            ResultMng.fillResultByList(this.getCommonQueryBean(),
                this.getCommQueryServletRequest(), resultList,
                this.getResult());
            getResult().setContent(resultList);
            // Integer division truncates toward zero, so 25 rows at 10 per page give 24/10+1 = 3,
            // and an empty list gives -1/10+1 = 1.
            this.getResult().getPage().setTotalPage((list.size()-1)/everypage +1);
            this.result.init();

            super.setValue2DataBus("QUERY_REPORT_NAME", "定制报表查询");

            return result;

        } catch (AppException appEx) {
            // AppExceptions pass through unchanged; any other exception is wrapped with the system
            // module and the default result code, keeping its message and cause.
            throw appEx;
        } catch (Exception ex) {
            throw new AppException(Module.SYSTEM_MODULE,
                Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
        }
        
    }

}
