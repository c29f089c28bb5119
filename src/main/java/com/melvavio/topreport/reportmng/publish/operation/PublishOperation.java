/*
 * Runs the report publishing commands, chosen by the context value under PUBLISH_CMD. "permission"
 * rewrites the links between user groups and catalogs or reports. "cancelReport" sets effect
 * status "0" on each listed publish record. "renewed" copies new begin and end dates onto a stored
 * record. Any other value, including none, publishes a report. Type "0" copies a custom report
 * with its dynamic templates, and any other non-empty type copies an ad hoc report. Both publish
 * paths create a publish record with status "1", give the source a raised version and write two
 * log entries. getVersion supplies the version for both.
 */
package com.melvavio.topreport.reportmng.publish.operation;

import com.melvavio.common.log.HtLog;
import com.melvavio.common.log.HtLogFactory;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.topreport.adhoc.service.AdhocService;
import com.melvavio.topreport.entity.TRpAdhoc;
import com.melvavio.topreport.entity.TRpCatalogGroup;
import com.melvavio.topreport.entity.TRpDynamicTemplate;
import com.melvavio.topreport.entity.TRpPublish;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.entity.TRpReportGroup;
import com.melvavio.topreport.reportmng.build.service.ReportService;
import com.melvavio.topreport.reportmng.publish.service.PublishService;
import com.melvavio.topreport.reportmng.template.service.DynamicTemplateService;

import java.util.List;
import java.util.Properties;

import org.hibernate.Hibernate;
import org.hibernate.id.Configurable;
import org.hibernate.id.UUIDHexGenerator;

public class PublishOperation extends BaseOperation
{
    /**
     * Receives the info entries written at the end of both publish paths.
     */
    private static final HtLog htlog = HtLogFactory.getLogger(PublishOperation.class);

    public static final String REPORT_ID = "REPORT_ID";

    public static final String REPORT_PUBLISH = "REPORT_PUBLISH";

    public static final String REPORT_PUBLISH_LIST = "report_publish_list";

    public static final String EFFECT_DATETIME = "EFFECT_DATETIME";

    public static final String REPORT_GROUP = "groupId";

    public static final String REPORT_IDS = "reportIds";

    public static final String PUBLISH_CMD = "PUBLISH_CMD";

    public void beforeProc(OperationContext context) throws CommonException
    {

    }

    public void execute(OperationContext context) throws CommonException
    {
        String cmd = (String) context.getAttribute(PUBLISH_CMD);
        // A missing command is not an error: it falls through to the publish branch at the end.
        if (cmd != null && cmd.equals("permission"))
        {
            String groupId = (String) context.getAttribute(REPORT_GROUP);
            String reportIds = (String) context.getAttribute(REPORT_IDS);

            savePublishGroup(groupId, reportIds);

        } else if (cmd != null && cmd.equals("cancelReport"))
        {
            List<TRpPublish> publishList = (List<TRpPublish>) context.getAttribute(REPORT_PUBLISH_LIST);
            for (TRpPublish publish : publishList)
            {
                // Only the effect status changes; the stored record is reloaded by id, so any
                // other fields on the passed object are ignored.
                TRpPublish oldPublish = PublishService.getInstance().getPublishById(publish.getId());
                oldPublish.setEffectStatus("0");
                PublishService.getInstance().updatePublish(oldPublish);
            }

        } else if (cmd != null && cmd.equals("renewed"))
        {
            TRpPublish publish = (TRpPublish) context.getAttribute(REPORT_PUBLISH);
            // Only the begin and end dates are taken from the passed object; everything else keeps
            // its stored value.
            TRpPublish oldPublish = PublishService.getInstance().getPublishById(publish.getId());
            oldPublish.setBeginDate(publish.getBeginDate());
            oldPublish.setEndDate(publish.getEndDate());
            PublishService.getInstance().updatePublish(oldPublish);

        } else
        {
            String reportId = (String) context.getAttribute(REPORT_ID);
            TRpPublish publishTemp = (TRpPublish) context.getAttribute(REPORT_PUBLISH);
            String effectDateTime = (String) context.getAttribute(EFFECT_DATETIME);
            // A null or empty report type does nothing at all.
            if (publishTemp.getReportType() != null && !publishTemp.getReportType().equals(""))
            {// 普通报表发布
                if (publishTemp.getReportType().equals("0"))
                {
                    publishReport(reportId, publishTemp, effectDateTime);
                } else
                {// 即席报表发布
                    publishAdhoc(reportId, publishTemp, effectDateTime);
                }
            }
        }
    }

    /**
     * Both arguments are comma-separated lists. Each report entry has the form id_kind, where kind
     * "0" means a catalog and any other kind means a report. Empty reportIds clears every link of
     * each listed group. Empty groupId clears each listed catalog or report from all groups. When
     * both are given, each group's links are replaced. Example: groupId "g1", reportIds
     * "c1_0,r2_1" deletes g1's old links, then saves catalog link (g1, c1) and report link (g1,
     * r2).
     */
    public void savePublishGroup(String groupId, String reportIds) throws CommonException
    {
        ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

        // A null list becomes an empty array, so its loops do nothing.
        String[] reportIdArray = reportIds == null ? new String[0] : reportIds.split(",");
        String[] groupIdArray = groupId == null ? new String[0] : groupId.split(",");

        if (reportIds == null || reportIds.length() == 0)
        {

            for (String groupIds : groupIdArray)
            {
                rootdao.getHibernateTemplate().deleteAll(rootdao.getHibernateTemplate().find(
                        "from TRpCatalogGroup catalogGroup where catalogGroup.groupId = ?", groupIds));

                rootdao.getHibernateTemplate().deleteAll(rootdao.getHibernateTemplate().find(
                        "from TRpReportGroup reportGroup where reportGroup.groupId = ?", groupIds));
            }
        }
        if (groupId == null || groupId.length() == 0)
        {
            for (String id : reportIdArray)
            {
                // The part after the first underscore picks the link table, and the part before it
                // is the id matched there.
                if (id.split("_")[1].equals("0"))
                {
                    rootdao.getHibernateTemplate().deleteAll(rootdao.getHibernateTemplate().find(
                            "from TRpCatalogGroup catalogGroup where catalogGroup.catalogId = ?", id.split("_")[0]));
                } else
                {
                    rootdao.getHibernateTemplate().deleteAll(rootdao.getHibernateTemplate().find(
                            "from TRpReportGroup reportGroup where reportGroup.reportId = ?", id.split("_")[0]));
                }
            }
        }

        if (reportIds != null && reportIds.length() > 0 && groupId != null && groupId.length() > 0)
        {
            for (String groupIds : groupIdArray)
            {
                // Deleting before inserting makes the group end up with exactly the given entries,
                // not a merge with old ones.
                rootdao.getHibernateTemplate().deleteAll(rootdao.getHibernateTemplate().find(
                        "from TRpReportGroup reportGroup where reportGroup.groupId = ?", groupIds));
                rootdao.getHibernateTemplate().deleteAll(rootdao.getHibernateTemplate().find(
                        "from TRpCatalogGroup catalogGroup where catalogGroup.groupId = ?", groupIds));
                for (String id : reportIdArray)
                {
                    if (id.split("_")[1].equals("0"))
                    {
                        TRpCatalogGroup group = new TRpCatalogGroup();
                        group.setGroupId(groupIds);
                        group.setCatalogId(id.split("_")[0]);
                        group.setCreatedBy(GlobalInfo.getCurrentInstance().getTlrno());
                        // The link is stamped with the current teller and the transaction date,
                        // formatted by DateUtil.
                        group.setCreatedTime(DateUtil.Time14ToString2(GlobalInfo.getCurrentInstance().getTxnDate()));
                        rootdao.save(group);
                    } else
                    {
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
    }

    /**
     * Publishes a custom report by saving a frozen copy of it and a publish record that points to
     * the copy, then updating the source. The effectDateTime argument is not read.
     */
    public void publishReport(String reportId, TRpPublish publishTemp, String effectDateTime) throws CommonException
    {
        // hibernate主键生成规则
        Properties props = new Properties();
        props.setProperty("separator", "");
        ((Configurable) new UUIDHexGenerator()).configure(Hibernate.STRING, props, null);

        // 定制报表发布
        ReportService reportService = ReportService.getInstance();
        TRpReport report = reportService.getReportById(reportId);
        PublishService publishService = PublishService.getInstance();

        // 处理版本号
        String newVersion = getVersion(report.getVersion());

        // 复制报表
        TRpReport copyReport = new TRpReport();
        // The copy is the published snapshot: status "1", data type "0", and oldId linking back to
        // the source report.
        copyReport.setName(report.getName());
        copyReport.setRemark(report.getRemark());
        copyReport.setTemplateId(report.getTemplateId());
        copyReport.setCatalogId(report.getCatalogId());
        copyReport.setDatasourceId(report.getDatasourceId());
        copyReport.setStatus("1");
        copyReport.setDataType("0");
        copyReport.setVersion(newVersion);
        copyReport.setOldId(report.getId());
        copyReport.setCreatedBy(report.getCreatedBy());
        copyReport.setCreatedTime(report.getCreatedTime());
        copyReport.setLastModifiedBy(report.getLastModifiedBy());
        copyReport.setLastModifiedTime(report.getLastModifiedTime());
        // The copy is created before its id is read for the template copies and the publish record
        // below.
        reportService.createReport(copyReport);

        // 复制动态报表模版
        DynamicTemplateService dynamicTemplateService = DynamicTemplateService.getInstance();
        // Each dynamic template of the source is re-created with the same dates, template and
        // name, but attached to the copy.
        List<TRpDynamicTemplate> dynamicTemplateList = dynamicTemplateService.getTemplateByReportId(report.getId());
        TRpDynamicTemplate template = null;
        for (int i = 0; i < dynamicTemplateList.size(); i++)
        {
            template = dynamicTemplateList.get(i);
            TRpDynamicTemplate newTemplate = new TRpDynamicTemplate();
            newTemplate.setBeginDate(template.getBeginDate());
            newTemplate.setEndDate(template.getEndDate());
            newTemplate.setTemplateId(template.getTemplateId());
            newTemplate.setName(template.getName());
            newTemplate.setReportId(copyReport.getId());
            dynamicTemplateService.createTemplate(newTemplate);
        }

        // 保存报表发布信息
        TRpPublish publish = new TRpPublish();
        // The publish record refers to the copied report, not to the editable source.
        publish.setReportId(copyReport.getId());
        publish.setName(report.getName());
        publish.setEffectStatus(publishTemp.getEffectStatus());
        publish.setBeginDate(publishTemp.getBeginDate());
        publish.setEndDate(publishTemp.getEndDate());
        publish.setReportType("0");
        publish.setCreatedBy(GlobalInfo.getCurrentInstance().getTlrno());
        publish.setCreatedTime(DateUtil.Time14ToString2(GlobalInfo.getCurrentInstance().getTxnDate()));
        // New publish records start at status "1"; PublishCheckOperation later moves them to "2"
        // or "3".
        publish.setStatus("1");
        publish.setCatalogId(report.getCatalogId());
        publish.setVersion(newVersion);
        publishService.createPublish(publish);

        // 修改原始定制报表信息
        report.setCreatedBy(GlobalInfo.getCurrentInstance().getTlrno());
        // The source is reset to status "0" with cleared modifier fields and the same new version
        // as the copy. Example: source version "1.0" gives copy and source both "2.0", so the next
        // publish yields "3.0".
        report.setLastModifiedBy("");
        report.setLastModifiedTime("");
        report.setStatus("0");
        report.setVersion(newVersion);
        // 跟新报表
        reportService.updateReport(report);
        // 系统日志
        GlobalInfo gi = GlobalInfo.getCurrentInstance();
        // The business log gets teller then branch, while htlog gets branch then teller.
        String[] msg = { gi.getTlrno(), gi.getBrcode(), "执行发布定制报表信息" };
        gi.addBizLog("Updater.log", msg);
        htlog.info("Updater.log", new String[] { gi.getBrcode(), gi.getTlrno(), "执行发布定制报表信息" });
    }

    /**
     * 处理即席报表发布
     */
    public void publishAdhoc(String reportId, TRpPublish publishTemp, String effectDateTime) throws CommonException
    {
        // hibernate主键生成规则
        Properties props = new Properties();
        props.setProperty("separator", "");
        ((Configurable) new UUIDHexGenerator()).configure(Hibernate.STRING, props, null);
        // 即席报表发布
        AdhocService adhocService = new AdhocService();
        // Follows the same steps as publishReport for an ad hoc record, but copies its content,
        // has no templates, and uses publishState where reports use status.
        TRpAdhoc adhoc = adhocService.load(reportId);
        PublishService publishService = PublishService.getInstance();
        // 处理版本号
        String newVersion = getVersion(adhoc.getVersion());
        // 复制报表
        TRpAdhoc copyAdhoc = new TRpAdhoc();
        copyAdhoc.setName(adhoc.getName());
        copyAdhoc.setRemark(adhoc.getRemark());
        copyAdhoc.setContent(adhoc.getContent());
        copyAdhoc.setCatalogId(adhoc.getCatalogId());
        // The copy is marked published with "1"; the source is set back to "0" further down.
        copyAdhoc.setPublishState("1");
        copyAdhoc.setOldId(adhoc.getId());
        copyAdhoc.setCreatedBy(adhoc.getCreatedBy());
        copyAdhoc.setCreatedTime(adhoc.getCreatedTime());
        copyAdhoc.setLastModifiedBy(adhoc.getLastModifiedBy());
        copyAdhoc.setLastModifiedTime(adhoc.getLastModifiedTime());
        copyAdhoc.setVersion(newVersion);
        adhocService.save(copyAdhoc);
        // 保存报表发布信息
        TRpPublish publish = new TRpPublish();
        publish.setReportId(copyAdhoc.getId());
        publish.setName(adhoc.getName());
        publish.setEffectStatus(publishTemp.getEffectStatus());
        publish.setBeginDate(publishTemp.getBeginDate());
        publish.setEndDate(publishTemp.getEndDate());
        // The publish record is typed "1" for any non-"0" type that reached this method.
        publish.setReportType("1");
        publish.setCreatedBy(GlobalInfo.getCurrentInstance().getTlrno());
        publish.setCreatedTime(DateUtil.Time14ToString2(GlobalInfo.getCurrentInstance().getTxnDate()));
        publish.setStatus("1");
        publish.setCatalogId(adhoc.getCatalogId());
        publish.setVersion(newVersion);
        publishService.createPublish(publish);
        // 修改原始即席报表信息
        adhoc.setCreatedBy(GlobalInfo.getCurrentInstance().getTlrno());
        adhoc.setLastModifiedBy("");
        adhoc.setLastModifiedTime("");
        adhoc.setPublishState("0");
        adhoc.setVersion(newVersion);
        // 跟新报表
        adhocService.update(adhoc);
        // 系统日志
        GlobalInfo gi = GlobalInfo.getCurrentInstance();
        String[] msg = { gi.getTlrno(), gi.getBrcode(), "执行发布即席查询信息" };
        gi.addBizLog("Updater.log", msg);
        htlog.info("Updater.log", new String[] { gi.getBrcode(), gi.getTlrno(), "执行发布即席查询信息" });
    }

    /**
     * 获取、处理版本号
     */
    public String getVersion(String version)
    {
        // A missing version counts as "0", so a first publish gives "1.0". Any non-numeric text
        // makes parseFloat throw NumberFormatException.
        if (version == null || "".equals(version))
        {
            version = "0";
        }
        float versionTemp = Float.parseFloat(version);

        // String.valueOf on a float always keeps a decimal part. Example: "2" parses to 2.0 and
        // returns "3.0", while "2.5" returns "3.5".
        return String.valueOf(versionTemp + 1.0f);
    }

    public void afterProc(OperationContext context) throws CommonException
    {
    }

}
