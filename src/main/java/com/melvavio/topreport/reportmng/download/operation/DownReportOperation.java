/*
 * Deletes scheduled report results named in a list stored in the operation context under DEL_LIST.
 * For each entry the stored row is reloaded by id, its report file is removed from disk if
 * present, and then the row is deleted through TimeReportInfoService.
 */
package com.melvavio.topreport.reportmng.download.operation;

import com.melvavio.common.log.HtLog;
import com.melvavio.common.log.HtLogFactory;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.topreport.entity.TRpTimeReportInfo;
import com.melvavio.topreport.reportmng.scheduler.service.TimeReportInfoService;

import java.io.File;
import java.util.List;

public class DownReportOperation extends BaseOperation {
    private static final HtLog htlog = HtLogFactory
            .getLogger(DownReportOperation.class);

    public static final String DEL_LIST = "DEL_LIST";

    public void beforeProc(OperationContext context) throws CommonException {

    }

    @SuppressWarnings("unchecked")
    public void execute(OperationContext context) throws CommonException {
        List<TRpTimeReportInfo> delList = (List<TRpTimeReportInfo>) context
                .getAttribute(DEL_LIST);

        // A missing or empty list is a no-op.
        if (delList == null || delList.isEmpty()) {

            return;
        }

        TimeReportInfoService timeReportInfoService = TimeReportInfoService
                .getInstance();
        TRpTimeReportInfo delTimeReportInfo = null;

        File file = null;

        for (TRpTimeReportInfo timeReportInfo : delList) {

            // Each report is reloaded by id, so the file path comes from the stored row, not from
            // the passed-in object.
            delTimeReportInfo = timeReportInfoService
                    .getTRpTimeReportInfoById(timeReportInfo.getId());
            file = new File(delTimeReportInfo.getReportUrl());
            // A file already missing from disk does not stop the row from being deleted.
            if (file.exists()) {
                file.delete();
            }

            timeReportInfoService.delete(delTimeReportInfo);
        }

    }

    public void afterProc(OperationContext context) throws CommonException {

    }

}
