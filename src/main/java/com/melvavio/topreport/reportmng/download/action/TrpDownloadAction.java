/*
 * Serves generated reports as a browser download. The request carries report ids joined by '@'. A
 * single id streams that report's stored file as it is; several ids are first zipped into a
 * temporary file, which is deleted after reading. Every report served gets a download record, and
 * all records are saved through TimeReportInfoService in one call before any bytes are sent.
 * Failures are reported back to the page as a JavaScript alert instead of an error page.
 */
package com.melvavio.topreport.reportmng.download.action;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.ZipFiles;
import com.melvavio.topreport.entity.TRpDownInfo;
import com.melvavio.topreport.entity.TRpTimeReportInfo;
import com.melvavio.topreport.reportmng.scheduler.service.TimeReportInfoService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that writes the file straight to the response, so no view is rendered on success
 * or failure.
 */
public class TrpDownloadAction extends BaseAction {
    private static final Log log = LogFactory
            .getLog(TrpDownloadAction.class);

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        // One record per report that is actually found; a single call saves them all later.
        List<TRpDownInfo> downinfos = new ArrayList<TRpDownInfo>();

        // For example, "12@15" splits into two ids and takes the zip path, while "12" alone takes
        // the single-file path.
        String idString = request.getParameter("idString");

        // With no ids there is nothing to download, so the request goes to the "error" forward.
        if (idString != null && !"".equals(idString)) {
            try {

                String[] idArray = idString.split("@");

                File[] files = new File[idArray.length];

                String fileName = "";

                String path = "";

                long length = 0;

                String tlrno = GlobalInfo.getCurrentInstanceWithoutException()
                        .getTlrno();

                // One timestamp is shared by every record of this request, so one batch has a
                // single create time.
                String time = DateUtil.get14Date();

                if (idArray.length > 1) {
                    int cnt = 0;
                    for (int i = 0; i < idArray.length; i++) {
                        TRpTimeReportInfo reportInfo = TimeReportInfoService
                                .getInstance().getTRpTimeReportInfoById(
                                        idArray[i]);
                        // Ids with no matching report are skipped, and cnt advances only for found
                        // ones, so found files fill the array from the front.
                        if (reportInfo != null) {
                            files[cnt] = new File(reportInfo.getReportUrl());
                            downinfos.add(createTRpDownInfo(reportInfo
                                    .getReportId(), reportInfo.getReportName(),
                                    reportInfo.getReportType(), reportInfo
                                            .getId(), time, tlrno));
                            cnt++;
                        }
                    }

                    // 每次请求单独的压缩文件，同时下载的用户互不覆盖
                    File zipFile = File.createTempFile("reportZip", ".zip",
                            new File(ReportConfigUtils.TMP_DIR));
                    // Each request zips into its own temp file under ReportConfigUtils.TMP_DIR.
                    ZipFiles.ZipFiles(zipFile, "", files);

                    // The client always sees this fixed name, whatever name the temp file was
                    // given.
                    fileName = "reportZip.zip";
                    path = zipFile.getPath();
                    length = zipFile.length();
                } else {
                    TRpTimeReportInfo reportInfo = TimeReportInfoService
                            .getInstance().getTRpTimeReportInfoById(
                                    idArray[0]);
                    downinfos.add(createTRpDownInfo(reportInfo.getReportId(),
                            reportInfo.getReportName(),
                            reportInfo.getReportType(), reportInfo.getId(),
                            time, tlrno));

                    File file = new File(reportInfo.getReportUrl());
                    fileName = file.getName();
                    path = file.getPath();
                    length = file.length();
                }

                // Records are saved before the file is read and streamed.
                TimeReportInfoService.getInstance().addDownRecord(downinfos);

                InputStream fis = new BufferedInputStream(new FileInputStream(
                        path));
                // The whole file is read into memory, so the zip can be deleted before the
                // response is written.
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                fis.close();
                // Only the zip is temporary; a single report's file stays where it is stored.
                if (idArray.length > 1) {
                    new File(path).delete();
                }

                // Clears any buffered output and headers so the attachment headers below are the
                // only ones sent.
                response.reset();

                // The name is turned into bytes with the platform default charset.
                response.addHeader("Content-Disposition", "attachment;filename="
                        + new String(fileName.getBytes()));

                // length was taken before any deletion, so it still holds the file's size.
                response.addHeader("Content-Length", "" + length);

                OutputStream toClient = new BufferedOutputStream(response
                        .getOutputStream());
                response.setContentType("application/octet-stream");
                toClient.write(buffer);
                toClient.flush();
                toClient.close();
            } catch (Exception ex) {
                // The message is escaped because it is placed inside a single-quoted string within
                // a script block written to the page.
                log.error(ex);
                String errmsg = "下载失败!\n" + ex.getMessage();
                response.getWriter().write(
                        "<script>" + "alert('" + escapeJs(errmsg) + "');" + "</script>");
            }

        } else {
            return mapping.findForward("error");
        }

        // A null forward tells Struts the response is already complete.
        return null;
    }

    /**
     * Escapes text for use inside a single-quoted JavaScript string in a script block.
     */
    private static String escapeJs(String text) {
        // Backslashes are escaped first so the backslashes added by the later replacements are not
        // doubled; '<' becomes \x3c so a message containing "</script>" cannot end the script
        // block.
        return text.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\r", "\\r").replace("\n", "\\n")
                .replace("<", "\\x3c");
    }

    /**
     * Builds one download record for one report served; the count is always 1, meaning one
     * download event.
     */
    public TRpDownInfo createTRpDownInfo(String reportId, String reportName,
            String reportType, String timereportID, String createTime,
            String createBy) {
        TRpDownInfo info = new TRpDownInfo();

        info.setReportId(reportId);
        info.setReportName(reportName);
        info.setDownCount(1);
        info.setTimeReportId(timereportID);
        info.setReportType(reportType);
        info.setCreateBy(createBy);
        info.setCreateTime(createTime);
        return info;
    }
}
