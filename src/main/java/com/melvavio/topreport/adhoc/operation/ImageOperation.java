/*
 * Deletes, creates or updates image records as a framework operation, picking the action from the
 * Integer under "cmd" in the OperationContext. Deletion removes the TRpImage rows whose ids are in
 * the "ids" list with one parameterised HQL query through the root DAO's HibernateTemplate. Saving
 * and updating hand the "entity" attribute to ImageService.
 */
package com.melvavio.topreport.adhoc.operation;

import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.topreport.adhoc.service.ImageService;
import com.melvavio.topreport.entity.TRpImage;

import java.util.List;

import org.springframework.orm.hibernate3.HibernateTemplate;

public class ImageOperation extends BaseOperation {

    /**
     * Spring Bean ID
     */
    public static final transient String BEAN_ID = "topreport.ImageOperation";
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
     * Set through the setter below and used only by the save and update branches.
     */
    private ImageService imageService;

    public ImageService getImageService() {
        return imageService;
    }

    public void setImageService(ImageService imageService) {
        this.imageService = imageService;
    }

    @Override
    public void beforeProc(OperationContext context) throws CommonException {
    }

    @Override
    public void execute(OperationContext context) throws CommonException {
        // The value must be an Integer because it is unboxed; values other than 1, 2 and 3 reach
        // default and do nothing.
        int cmd = (Integer) context.getAttribute(ImageOperation.CMD);
        switch (cmd) {
        case CMD_DEL:
            List<String> deleteIds = (List<String>) context.getAttribute("ids");
            // The list must be non-null; an empty list skips the query entirely.
            if (deleteIds.size() > 0) {
                // 根据传入参数删除对应内容
                StringBuffer sb = new StringBuffer();
                for (String deleteId : deleteIds) {
                    // 每个id一个占位符，id作为参数绑定
                    sb.append("?,");
                }
                // Example: the ids [7, 8] give ?,? once the trailing comma is removed.
                String inStr = sb.toString();
                // 删除最后一个逗号
                inStr = inStr.substring(0, inStr.length() - 1);
                // 删除对应的图片记录
                HibernateTemplate template = ROOTDAOUtils.getROOTDAO().getHibernateTemplate();
                // The id array binds positionally to the placeholders, one id per question mark;
                // the matching rows are loaded by find and then removed by deleteAll.
                template.deleteAll(template.find(
                                new StringBuilder(
                                        "from TRpImage foo where foo.id in ("
                                                + inStr).append(")").toString(), deleteIds.toArray()));
            }
            break;
        case CMD_SAVE:
            TRpImage ent = (TRpImage) context.getAttribute("entity");
            imageService.save(ent);
            break;
        case CMD_UPDATE:
            ent = (TRpImage) context.getAttribute("entity");
            imageService.update(ent);
            break;
        default:
            break;
        }
    }

    @Override
    public void afterProc(OperationContext context) throws CommonException {
    }
}
