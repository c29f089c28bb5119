/*
 * Returns the list of report import check results that is stored in the HTTP session, as a single
 * page. The list is read from the map under "_REPORT_CHECK_RESULT_KEY", using its
 * "_REPORT_CHECK_RESULT_LIST" entry.
 */
package com.melvavio.topreport.reportmng.build.getter;

import com.melvavio.common.err.Module;
import com.melvavio.common.err.Rescode;
import com.melvavio.commquery.result.Result;
import com.melvavio.commquery.result.ResultMng;
import com.melvavio.ebank.framework.web.commQuery.BaseGetter;
import com.melvavio.exception.AppException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 报表导入结果查询
 */
public class ReportImportCheckGetter extends BaseGetter{
    @SuppressWarnings({ "unchecked", "unused" })
    public Result call() throws AppException {
        try {

        	List resultList = new ArrayList(); 
        	// If the session holds no such map, data is null and the get below throws; the outer
        	// catch turns that into an AppException.
        	Map data = (Map)getHttpReq().getSession().getAttribute("_REPORT_CHECK_RESULT_KEY");
        	resultList = (List)data.get("_REPORT_CHECK_RESULT_LIST");
            
            ResultMng.fillResultByList(this.getCommonQueryBean(),
                this.getCommQueryServletRequest(), resultList,
                this.getResult());
            getResult().setContent(resultList);
            // The whole stored list is returned at once, so the page count is fixed at 1 whatever
            // its size.
            this.getResult().getPage().setTotalPage(1);
            this.result.init();

            super.setValue2DataBus("QUERY_REPORT_NAME", "定制报表查询");

            return result;

        } catch (AppException appEx) {
            throw appEx;
        } catch (Exception ex) {
            throw new AppException(Module.SYSTEM_MODULE,
                Rescode.DEFAULT_RESCODE, ex.getMessage(), ex);
        }
        
    }

}
