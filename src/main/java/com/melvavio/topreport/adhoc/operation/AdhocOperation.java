/*
 * Carries out delete, create and update of ad hoc reports as a framework operation, choosing the
 * action from the integer under "cmd" in the OperationContext. Deletion removes dataset reference
 * rows and report rows through the root DAO's HibernateTemplate, one query per table for the whole
 * id list, then drops each id from AdhocModelCache. Saving and updating write the report through
 * AdhocService and one reference row per dataset id through AdhocDatasetRefService, then put the
 * report's xml content into AdhocModelCache under the report id. Only updating also puts a freshly
 * built JRReportAdapter into JasperReportAdapterCache.
 */
package com.melvavio.topreport.adhoc.operation;

import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.topreport.adhoc.cache.model.AdhocModelCache;
import com.melvavio.topreport.adhoc.cache.model.JasperReportAdapterCache;
import com.melvavio.topreport.adhoc.print.jasper.JRReportAdapter;
import com.melvavio.topreport.adhoc.service.AdhocDatasetRefService;
import com.melvavio.topreport.adhoc.service.AdhocService;
import com.melvavio.topreport.entity.TRpAdhoc;
import com.melvavio.topreport.entity.TRpAdhocDatasetRef;

import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;

public class AdhocOperation extends BaseOperation {

    /**
     * Spring Bean ID
     */
    public static final transient String BEAN_ID = "topreport.AdhocOperation";
    /**
     * 操作命令
     */
    public static final transient String CMD = "cmd";
    /**
     * 删除
     */
    public static final transient int CMD_DEL = 1;
    /**
     * 新增
     */
    public static final transient int CMD_SAVE = 2;
    /**
     * 修改
     */
    public static final transient int CMD_UPDATE = 3;
    
    /**
     * Both services are set through the setters below; execute uses adhocService for the report
     * row and adhocDatasetRefService for each reference row it creates.
     */
    private AdhocService adhocService;
    private AdhocDatasetRefService adhocDatasetRefService;

    public AdhocDatasetRefService getAdhocDatasetRefService() {
        return adhocDatasetRefService;
    }

    public void setAdhocDatasetRefService(
            AdhocDatasetRefService adhocDatasetRefService) {
        this.adhocDatasetRefService = adhocDatasetRefService;
    }

    /**
     * @return the adhocService
     */
    public AdhocService getAdhocService() {
        return adhocService;
    }

    /**
     * @param adhocService the adhocService to set
     */
    public void setAdhocService(AdhocService adhocService) {
        this.adhocService = adhocService;
    }

    /**
     * No preparation is done here; all work happens in execute.
     */
    @Override
    public void beforeProc(OperationContext context) throws CommonException {
    }

    @Override
    public void execute(OperationContext context) throws CommonException {
        // The "cmd" attribute must hold an Integer, since it is unboxed to int; any value other
        // than 1, 2 or 3 falls to default and does nothing.
        int cmd = (Integer) context.getAttribute(AdhocOperation.CMD);
        switch (cmd) {
        case CMD_DEL:
            // Expects a non-null list of report ids under "ids"; an empty list skips every query
            // and cache removal.
            List<String> deleteIds = (List<String>) context
                    .getAttribute("ids");
            if (deleteIds.size() > 0) {
                // 根据传入参数删除对应内容
                StringBuffer sb = new StringBuffer();
                for (String deleteId : deleteIds) {
                    // 每个id一个占位符，id作为参数绑定
                    sb.append("?,");
                }
                // Example: the ids [a, b] build ?,?, and the line below trims the
                // trailing comma from that string.
                String inStr = sb.toString();
                // 删除最后一个逗号
                inStr = inStr.substring(0, inStr.length() - 1);
                // Both finds bind the same id array positionally to the placeholders built above;
                // the cache entries are removed only after both deletes return, so a delete that
                // throws leaves the cached models in place.
                HibernateTemplate template = ROOTDAOUtils.getROOTDAO().getHibernateTemplate();
                // 先删除对应的数据集引用
                template.deleteAll(template.find(
                                new StringBuilder(
                                        "from TRpAdhocDatasetRef foo where foo.adhocId in ("
                                                + inStr).append(")")
                                        .toString(), deleteIds.toArray()));
                // 再删除对应的即席报表记录
                template.deleteAll(template.find(
                        new StringBuilder(
                                "from TRpAdhoc foo where foo.id in (" + inStr)
                                .append(")").toString(), deleteIds.toArray()));
                // 删除缓存
                for (String delId : deleteIds) {
                    AdhocModelCache.getInstance().remove(delId);
                }
            }
            break;
        case CMD_SAVE:
            TRpAdhoc ent = (TRpAdhoc) context.getAttribute("entity");
            // The reference rows below are built after the save and take the report id from the
            // saved entity.
            adhocService.save(ent);
            // 获取到数据集Id列表之后保存对应的关联关系
            String[] datasetIds = (String[]) context.getAttribute("datasets");
            // A null "datasets" array saves the report with no references; each listed dataset id
            // gets its own row.
            if (datasetIds != null) {
                for (String datasetId : datasetIds) {
                    TRpAdhocDatasetRef ref = new TRpAdhocDatasetRef();
                    ref.setAdhocId(ent.getId());
                    ref.setDatasetId(datasetId);
                    adhocDatasetRefService.save(ref);
                }
            }
            // 保存对应的xml内容
            AdhocModelCache.getInstance().put(ent.getId(),
                    (String) context.getAttribute("content"));
            break;
        case CMD_UPDATE:
            ent = (TRpAdhoc) context.getAttribute("entity");
            adhocService.update(ent);
            // 要保存成功的话必须先删除原有关联关系
            HibernateTemplate template = ROOTDAOUtils.getROOTDAO().getHibernateTemplate();
            // Removes every reference of this report, so the set saved below fully replaces the
            // old one; a null "datasets" array leaves the report with none.
            template.deleteAll(template.find("from TRpAdhocDatasetRef foo where foo.adhocId = ?", ent.getId()));
            // 获取到数据集Id列表之后保存对应的关联关系
            datasetIds = (String[]) context.getAttribute("datasets");
            if (datasetIds != null) {
                for (String datasetId : datasetIds) {
                    TRpAdhocDatasetRef ref = new TRpAdhocDatasetRef();
                    ref.setAdhocId(ent.getId());
                    ref.setDatasetId(datasetId);
                    adhocDatasetRefService.save(ref);
                }
            }
            // 修改对应的xml内容
            String content = (String) context.getAttribute("content");
            // The adapter is rebuilt from the content just stored, so the cached JRReportAdapter
            // matches the new xml. Saving does not build an adapter. Without new content the model
            // stays, or is loaded from the stored row.
            if (content != null)
                AdhocModelCache.getInstance().put(ent.getId(), content);
            // 修改对应的JasperReportAdapter对象
            JasperReportAdapterCache.getInstance().put(
                    ent.getId(),
                    new JRReportAdapter(AdhocModelCache.getInstance().get(ent.getId())));
            break;
        default:
            break;
        }
    }

    @Override
    public void afterProc(OperationContext context) throws CommonException {
    }
}
