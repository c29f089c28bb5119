/*
 * Applies batched changes to custom reports held in an operation context: deletions run first,
 * then updates, then inserts, each taken from a list of TRpReport entities under the keys below.
 * Inserts, and updates that clash with another report, get a name that is unique within the
 * catalog from formatName, which calls isValid once per candidate name. Each report's dynamic
 * template string is split into TRpDynamicTemplate records saved through DynamicTemplateService,
 * and updates delete the report's existing templates before recreating them. After each batch, one
 * business log entry and one log line record the current teller and branch.
 */
package com.melvavio.topreport.reportmng.build.operation;

import com.melvavio.common.log.HtLog;
import com.melvavio.common.log.HtLogFactory;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.topreport.entity.TRpDynamicTemplate;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.reportmng.build.service.ReportService;
import com.melvavio.topreport.reportmng.template.service.DynamicTemplateService;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.id.Configurable;
import org.hibernate.id.UUIDHexGenerator;

public class ReportOperation extends BaseOperation {

    private static final HtLog htlog       = HtLogFactory
                                                   .getLogger(ReportOperation.class);

    /**
     * Context attribute keys; execute casts each value to a List, and the batch methods cast every
     * element to TRpReport.
     */
    public static final String INSERT_LIST = "INSERT_LIST";
    public static final String UPDATE_LIST = "UPDATE_LIST";
    public static final String DEL_LIST    = "DEL_LIST";

    @Override
    public void beforeProc(OperationContext context) throws CommonException {

    }

    /**
     * 方法描述 ：删除，更新，新增定制报表
     * 
     * @param context
     * @throws CommonException
     */
    @Override
    public void execute(OperationContext context) throws CommonException {
        // 新增定制报表列表信息
        List insertList = (List) context.getAttribute(INSERT_LIST);
        // 更新定制报表列表信息
        List updateList = (List) context.getAttribute(UPDATE_LIST);
        // 删除定制报表列表信息
        List delList = (List) context.getAttribute(DEL_LIST);

        // 删除
        if (delList != null && !delList.isEmpty())
            this.deleteEntityList(delList);
        // 更新
        if (updateList != null && !updateList.isEmpty())
            this.updateEntityList(updateList);
        // 新增
        if (insertList != null && !insertList.isEmpty())
            this.insertEntityList(insertList);

    }

    /**
     * Returns false only when ReportService finds at least one report with this name in the
     * catalog. If the lookup throws CommonException, the stack trace is printed and the name
     * counts as free, so a failed lookup never blocks a save.
     */
    public boolean isValid(String reportName, String catalogId) {
        boolean valid = true;

        try {
            List<TRpReport> sameNameReports = ReportService.getInstance()
                    .getReportByName(reportName, catalogId);
            if (sameNameReports != null && sameNameReports.size() > 0) {
                valid = false;
            }
        } catch (CommonException e) {
            e.printStackTrace();
        }

        return valid;
    }

    public String formatName(String name, String catalogId) {
        String notConflictName = name;

        int tmpIndex = name.lastIndexOf("_");
        if (tmpIndex > -1) {
            if (StringUtils.isNumeric(name.substring(tmpIndex))) {
                notConflictName = name.substring(0, tmpIndex);
            }
        }

        // Each candidate is built from the original name, so suffixes replace each other instead
        // of piling up: if "Sales" and "Sales_1" exist, the loop tries "Sales_1" and then returns
        // "Sales_2".
        int suffix = 1;
        while (!isValid(notConflictName, catalogId)) {
            // 重名
            notConflictName = new StringBuilder(name).append("_").append(suffix)
                    .toString();
            suffix++;
        }

        return notConflictName;
    }

    /**
     * 方法描述 ：插入定制报表集合
     * 
     * @param List
     * @return void
     * @throws CommonException
     */
    public void insertEntityList(final List list) throws CommonException {
        ReportService reportService = ReportService.getInstance();
        DynamicTemplateService dynamicTemplateService = DynamicTemplateService
                .getInstance();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            // A list element that is not a TRpReport throws ClassCastException here, and the batch
            // stops.
            TRpReport report = (TRpReport) it.next();

            // The unique name is written back into the same entity object before it is saved.
            String notConflictName = formatName(report.getName(),
                    report.getCatalogId());
            report.setName(notConflictName);

            // The creator is the current teller number, and the creation time is the transaction
            // date converted by DateUtil.Time14ToString2.
            report.setCreatedBy(GlobalInfo.getCurrentInstance().getTlrno());
            report.setCreatedTime(DateUtil.Time14ToString2(GlobalInfo
                    .getCurrentInstance().getTxnDate()));
            report.setVersion("");
            report.setStatus("0");
            report.setDataType("0");
            // 配置无分隔符的UUID生成器
            Properties props = new Properties();
            props.setProperty("separator", "");
            ((Configurable) new UUIDHexGenerator()).configure(Hibernate.STRING,
                    props, null);
            // The report is created before its templates because each template is linked through
            // report.getId(), which is read after this call.
            reportService.createReport(report);

            // 添加动态模板信息
            String[] dynamicTemplates = report.getDynamicTemplateId()
                    .split("&");
            // The dynamic template string is split on "&", and the segment before the first "&" is
            // skipped. Each later segment needs at least six comma fields: for "&a,b,c,d,T1,N1",
            // begin date is "ab", end date "cd", template id "T1" and name "N1". Fewer fields
            // throw ArrayIndexOutOfBoundsException, and a null string throws NullPointerException.
            for (int i = 1; i < dynamicTemplates.length; i++) {
                TRpDynamicTemplate template = new TRpDynamicTemplate();
                template.setBeginDate(dynamicTemplates[i].split(",")[0]
                        + dynamicTemplates[i].split(",")[1]);
                template.setEndDate(dynamicTemplates[i].split(",")[2]
                        + dynamicTemplates[i].split(",")[3]);
                template.setTemplateId(dynamicTemplates[i].split(",")[4]);
                template.setName(dynamicTemplates[i].split(",")[5]);
                template.setReportId(report.getId());
                dynamicTemplateService.createTemplate(template);
            }

        }
        // Logging happens once, after the loop, and only when every report in the list was saved
        // without an exception.
        GlobalInfo gi = GlobalInfo.getCurrentInstance();
        gi.addBizLog("Updater.log", new String[] { gi.getTlrno(),
                gi.getBrcode(), "执行新建定制报表信息" });
        // The log line passes branch before teller, the reverse of the order used for the business
        // log above.
        this.htlog.info("Updater.log", new String[] { gi.getBrcode(),
                gi.getTlrno(), "执行新建定制报表信息" });
    }

    /**
     * 方法描述 ：更新
     * 
     * @param List
     * @return void
     * @throws CommonException
     */
    public void updateEntityList(final List list) throws CommonException {
        ReportService reportService = ReportService.getInstance();
        DynamicTemplateService dynamicTemplateService = DynamicTemplateService
                .getInstance();

        Iterator it = list.iterator();
        while (it.hasNext()) {
            TRpReport report = (TRpReport) it.next();
            // A name held by this same report (matched by id) is kept. A name held only by other
            // reports is replaced through formatName.
            List<TRpReport> sameNameReports = reportService.getReportByName(
                    report.getName(), report.getCatalogId());

            String notConflictName = report.getName();

            if (sameNameReports != null && sameNameReports.size() > 0) {
                int cnt = 0;
                for (TRpReport tempReport : sameNameReports) {
                    if (tempReport.getId().equals(report.getId())) {
                        //更新自身
                        cnt ++;
                        break;
                    }
                }

                if (cnt > 0) {
                    //更新自身
                    notConflictName = report.getName();
                } else {
                    //与其他报表重名
                    notConflictName = formatName(report.getName(),
                            report.getCatalogId());
                }
            }

            // The stored report is reloaded, and only name, remark, template, datasource, catalog
            // and modifier fields come from the incoming object, so other persisted fields keep
            // their values. A missing id makes getReportById's result null, and setId then throws
            // NullPointerException.
            TRpReport newReport = reportService.getReportById(report.getId());
            newReport.setId(report.getId());
            newReport.setName(notConflictName);
            newReport.setRemark(report.getRemark());
            newReport.setTemplateId(report.getTemplateId());
            newReport.setDatasourceId(report.getDatasourceId());
            newReport.setCatalogId(report.getCatalogId());
            newReport.setLastModifiedBy(GlobalInfo.getCurrentInstance()
                    .getTlrno());
            newReport.setLastModifiedTime(DateUtil.Time14ToString2(GlobalInfo
                    .getCurrentInstance().getTxnDate()));

            reportService.updateReport(newReport);
            // 配置无分隔符的UUID生成器
            Properties props = new Properties();
            props.setProperty("separator", "");
            ((Configurable) new UUIDHexGenerator()).configure(Hibernate.STRING,
                    props, null);

            String[] dynamicTemplates = report.getDynamicTemplateId()
                    .split("&");
            // Deleting all templates of the report first makes the template set a replacement, not
            // a merge, so segments dropped from the string disappear.
            dynamicTemplateService.deleteTemplate(report.getId());
            for (int i = 1; i < dynamicTemplates.length; i++) {
                TRpDynamicTemplate template = new TRpDynamicTemplate();
                template.setBeginDate(dynamicTemplates[i].split(",")[0]
                        + dynamicTemplates[i].split(",")[1]);
                template.setEndDate(dynamicTemplates[i].split(",")[2]
                        + dynamicTemplates[i].split(",")[3]);
                template.setTemplateId(dynamicTemplates[i].split(",")[4]);
                template.setName(dynamicTemplates[i].split(",")[5]);
                template.setReportId(report.getId());
                dynamicTemplateService.createTemplate(template);
            }
        }
        GlobalInfo gi = GlobalInfo.getCurrentInstance();
        gi.addBizLog("Updater.log", new String[] { gi.getTlrno(),
                gi.getBrcode(), "执行更新定制报表信息" });
        this.htlog.info("Updater.log", new String[] { gi.getBrcode(),
                gi.getTlrno(), "执行更新定制报表信息" });
    }

    /**
     * 方法描述 ：删除定制报表集合
     * 
     * @param List
     * @return void
     * @throws CommonException
     */
    public void deleteEntityList(final List list) throws CommonException {
        ReportService reportService = ReportService.getInstance();
        DynamicTemplateService dynamicTemplateService = DynamicTemplateService
                .getInstance();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            TRpReport report = (TRpReport) it.next();

            TRpReport deleteReport = reportService.getReportById(report.getId()); 
            // A report id that is not found raises CommonException with code GD1176, and
            // processing stops at that report.
            if(deleteReport == null){
                ExceptionUtil.throwCommonException("删除定制报表【" + report.getName() + "】不存在" , "GD1176");
            } else {
                // The report row is deleted before its dynamic templates, which are removed by
                // report id.
                reportService.deleteReport(deleteReport);    
                dynamicTemplateService.deleteTemplate(report.getId());
            }
        }
        GlobalInfo gi = GlobalInfo.getCurrentInstance();
        gi.addBizLog("Updater.log", new String[] { gi.getTlrno(),
                gi.getBrcode(), "执行删除定制报表信息" });
        this.htlog.info("Updater.log", new String[] { gi.getBrcode(),
                gi.getTlrno(), "执行删除定制报表信息" });
    }

    @Override
    public void afterProc(OperationContext context) throws CommonException {

    }
}
