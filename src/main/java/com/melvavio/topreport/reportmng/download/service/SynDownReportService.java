/*
 * Stores and queries asynchronous report-download tasks and the file records they share through
 * fileId. A task's status runs through "0" waiting, "1" generating, "2" done, "3" failed and "4"
 * expired, using the labels in getHtml. A file record's isFinish is "0" while being generated and
 * "1" when done. Creating a file record marks its task as generating and hands both to
 * FileThreadPoolUtil as a Task. When saving the file record fails but a record with that fileId
 * already exists, the new task is joined to the existing file instead. All queries go through
 * ROOTDAO's HibernateTemplate, except one native SQL status update.
 */
package com.melvavio.topreport.reportmng.download.service;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.topreport.adhoc.utils.DateFormatUtils;
import com.melvavio.topreport.common.FileThreadPoolUtil;
import com.melvavio.topreport.common.Task;
import com.melvavio.topreport.entity.TRpSynDownFileInf;
import com.melvavio.topreport.entity.TRpSynDownReport;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SynDownReportService {

    private static Log log = LogFactory.getLog(SynDownReportService.class);

    /**
     * Fetches the bean from the application context on each call, looked up by this class's fully
     * qualified name.
     */
    public static synchronized SynDownReportService getInstance() {
        return (SynDownReportService) ApplicationContextUtils
                .getBean(SynDownReportService.class.getName());
    }

    /**
     * Returns the first task with this taskId, or null when none match.
     */
    public TRpSynDownReport getTaskById(String taskId) throws CommonException {

        ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

        String hql = " from TRpSynDownReport report where report.taskId = ?";

        List<TRpSynDownReport> list = (List<TRpSynDownReport>) rootdao
                .getHibernateTemplate().find(hql, taskId);

        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }

        return null;
    }

    public List<TRpSynDownReport> getTaskByFileId(String fileId)
            throws CommonException {

        ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

        String hql = " from TRpSynDownReport report where report.fileId = ?";

        return (List<TRpSynDownReport>) rootdao
                .getHibernateTemplate().find(hql, fileId);
    }

    /**
     * Returns true when no task for the file has a status other than "4", which includes a file
     * with no tasks at all.
     */
    public boolean isExpired(String fileId) throws CommonException {

        ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

        String hql = " from TRpSynDownReport report where report.fileId = ? and report.status!='4'";

        List<TRpSynDownReport> list = (List<TRpSynDownReport>) rootdao.getHibernateTemplate().find(hql, fileId);

        if (list != null && !list.isEmpty()) {
            return false;
        }

        return true;

    }

    public void createTask(TRpSynDownReport entity) throws CommonException {

        ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

        rootdao.save(entity);
    }

    /**
     * Saves the file record, then marks the task as generating with a start time, and returns
     * true. If the save throws but a record with the same fileId exists, the task is joined to it:
     * status "2" with an end time when that file is finished, otherwise "1". The method then
     * returns false. If no such record exists, the exception is rethrown. This method does not
     * submit any generation job.
     */
    public boolean createReportFile(TRpSynDownReport entity,
            TRpSynDownFileInf fileInfo) throws CommonException {
        try {
            ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

            rootdao.save(fileInfo);
            entity.setStatus("1");
            entity.setStrartTime(DateFormatUtils.formatDefault());

            this.updateTask(entity);

            return true;
        } catch (CommonException e) {
            TRpSynDownFileInf file = this.getFile(fileInfo.getFileId());

            if (file != null) {
                if( "1".equals(file.getIsFinish()))
                {
                    entity.setEndTime(DateFormatUtils.formatDefault());
                    entity.setStatus("2");
                }
                else
                {
                    entity.setStatus("1");
                }

                entity.setStrartTime(DateFormatUtils.formatDefault());
                this.updateTask(entity);

                return false;
            }

            throw e;

        }

    }

    public void updateTask(TRpSynDownReport entity) throws CommonException {

        ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

        rootdao.update(entity);
    }

    public void updateFileInfo(TRpSynDownFileInf entity) throws CommonException {

        ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

        rootdao.update(entity);
    }

    /**
     * Counts this creator's tasks with status below 2, meaning waiting or generating; it returns 0
     * when there are none.
     */
    public int getUnTaskByTlrno(String tlrno) throws CommonException {

        ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

        String hql = " from TRpSynDownReport report where report.createBy = ? and status<2";

        List<TRpSynDownReport> list = (List<TRpSynDownReport>) rootdao
                .getHibernateTemplate().find(hql, tlrno);

        if (list != null && !list.isEmpty()) {
            return list.size();
        }

        return 0;
    }

    /**
     * Deletes by the entity's primary id, not by fileId.
     */
    public void deleteFileInfo(TRpSynDownFileInf entity) throws CommonException {

        ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
        rootdao.delete(TRpSynDownFileInf.class, entity.getId());

    }

    public void deleteReportInfo(TRpSynDownReport entity)
            throws CommonException {

        ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
        // Deletes by taskId, the same key that getTaskById queries on.
        rootdao.delete(TRpSynDownReport.class, entity.getTaskId());

    }

    /**
     * 根据file ID更新，任务状态
     * 
     * @param status
     * @param fileID
     * @throws CommonException
     */
    public void updateTaskStatusByFileId(String status, String fileID)
            throws CommonException {
        // Native SQL on the table and column names, so it changes every task of the file in one
        // statement without loading entities.
        String sql = " update  t_rp_syn_down_report report set report.STATUS_=? where report.FILE_ID_ = ?";

        ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

        // Runs on the session bound to the current context, so it needs an open session there, as
        // Hibernate's getCurrentSession requires.
        rootdao.getSessionFactory().getCurrentSession().createSQLQuery(sql).setString(0, status).setString(1, fileID).executeUpdate();
    }

    /**
     * 根据文件状态,获取文件信息
     * 
     * @param status
     * @return
     * @throws CommonException
     */
    public List<TRpSynDownFileInf> getFileInfoByStatusAndTime(String status,
            String time) throws CommonException {

        ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

        // The endTime <= time comparison is made on the stored endTime values against the caller's
        // time string.
        String hql = " from TRpSynDownFileInf file where file.isFinish = ? and endTime<=?";

        return (List<TRpSynDownFileInf>) rootdao
                .getHibernateTemplate().find(hql, status, time);
    }

    public List<TRpSynDownFileInf> getFileInfoByServerName(String status,
            String serverName) throws CommonException {

        ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

        String hql = " from TRpSynDownFileInf file where file.isFinish = ? and serverName=?";

        return (List<TRpSynDownFileInf>) rootdao
                .getHibernateTemplate().find(hql, status, serverName);
    }

    /**
     * Resubmits generation for files on this server that are still unfinished (isFinish "0"),
     * pairing each with the first task found for its fileId. Files with no tasks are skipped. The
     * logged size counts all unfinished files, including skipped ones.
     */
    public void reloadTaskByServerName() throws CommonException {

        String serverName = FileThreadPoolUtil.getServerName();

        List<TRpSynDownFileInf> files = getFileInfoByServerName("0", serverName);

        if (files == null || files.isEmpty()) {
            this.log.info("reload task size is Empty");
            return;
        }

        for (TRpSynDownFileInf fileInfo : files) {

            List<TRpSynDownReport> tasks = this.getTaskByFileId(fileInfo
                    .getFileId());

            if (tasks != null && !tasks.isEmpty()) {

                FileThreadPoolUtil.execute(new Task(fileInfo, tasks.get(0)));
            }
        }

        this.log.info("reload task size " + files.size());
    }

    /**
     * Follows the same save and join steps as createReportFile, but returns nothing and also
     * queues the generation Task after a successful save.
     */
    public void createFileRecord(TRpSynDownReport entity,
            TRpSynDownFileInf fileInfo) throws CommonException {
        try {
            ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

            rootdao.save(fileInfo);
            entity.setStatus("1");
            entity.setStrartTime(DateFormatUtils.formatDefault());

            this.updateTask(entity);

            // The job is queued only after the file record is saved and the task is updated, so it
            // starts from stored rows.
            FileThreadPoolUtil.execute(new Task(fileInfo, entity));

        } catch (CommonException e) {
            // When the task is joined to an existing file record, no new job is queued; that
            // record's own generation covers it.
            TRpSynDownFileInf file = this.getFile(fileInfo.getFileId());

            if (file != null) {
                if( "1".equals(file.getIsFinish()))
                {
                    entity.setEndTime(DateFormatUtils.formatDefault());
                    entity.setStatus("2");
                }
                else
                {
                    entity.setStatus("1");
                }

                entity.setStrartTime(DateFormatUtils.formatDefault());
                this.updateTask(entity);

            } else {

                throw e;
            }

        }

    }

    public TRpSynDownFileInf getFile(String fileId) throws CommonException {

        ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

        String hql = " from TRpSynDownFileInf file where file.fileId = ?";

        List<TRpSynDownFileInf> list = (List<TRpSynDownFileInf>) rootdao
                .getHibernateTemplate().find(hql, fileId);

        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }

        return null;
    }

    /**
     * Returns Object[] rows of reportName, status and taskId for the user's tasks, leaving out
     * expired ones (status "4").
     */
    public List getDownReportInfo(String userId) throws CommonException {

        ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

        String hql = "select report.reportName,report.status,report.taskId from TRpSynDownReport report where  report.status!='4' and report.userId=?";

        return rootdao.getHibernateTemplate().find(hql, userId);
    }

    /**
     * Returns Object[] rows of status and count, one per status, in status order, with expired
     * tasks excluded.
     */
    public List getDownInfoByUser(String userId) throws CommonException {

        ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();

        String hql = "select report.status,count(report.status) from TRpSynDownReport report where report.status!='4'  and report.userId=?"
                + " group by report.status order by report.status ";

        return rootdao.getHibernateTemplate().find(hql, userId);
    }

    /**
     * Builds the HTML for the download-status popup of the current user, with one line per status
     * that has tasks, giving its label and count.
     */
    public String getHtml() throws CommonException {
        StringBuffer buf = new StringBuffer();

        List list = this.getDownInfoByUser(GlobalInfo.getCurrentInstance()
                .getTlrno());

        String status = "";

        String statusCount = "";

        // The status value is used as the index, so "0" gives the first label and "4" the last.
        String[] statusArray = { "等待中", "生成中", "生成完成", "生成失败", "文件过期" };

        buf.append(
                "<table width='300' height='204' border='0' cellpadding='0' cellspacing='1' bgcolor='#D2E1FF'>")
                .append("  <tr>").append("    <td>")
                .append("\t<table width='300' height='204' border='0' cellpadding='0' cellspacing='0' >").append("\t  <tr>")
                .append("\t    <td width='269' height='43'><img src='../adhoc/img/downImg/top.jpg' width='269' height='43' /></td>")
                .append("\t    <td width='31' height='43'><a href='javascript:closeTips();' onmouseout='MM_swapImgRestore()' onmouseover=MM_swapImage('Image1','','../adhoc/img/downImg/close-2.jpg',1)><img src='../adhoc/img/downImg/close-1.jpg' name='Image1' width='31' height='43' border='0' id='Image1' /></a><a href='#' onmouseout='MM_swapImgRestore()' onmouseover=MM_swapImage('关闭','','../adhoc/img/downImg/close-2.jpg',1)></a></td>")
                .append("\t  </tr>");

        for (int i = 0; i < list.size(); i++) {
            Object[] obj = (Object[]) list.get(i);

            // obj[0] is the status and obj[1] its count, in the column order of getDownInfoByUser.
            status = obj[0].toString();

            statusCount = obj[1].toString();

            buf.append("  <tr>")
                    .append(
                            "    <td width='300' height='15' colspan='2' valign='top' bgcolor='#FFFFFF' style='padding-top:20px; padding-left:15px; padding-right:15px; color:#0f5382'><span>报表下载  ["
                                    + statusArray[Integer.valueOf(status)]
                                    + "] 条数为  "
                                    + statusCount
                                    + " 条</span></td>").append("  </tr>");
        }

        // Pads with empty rows up to four status lines; for example, two status rows add two blank
        // rows, and four or more add none.
        for (int j = list.size(); j < 4; j++) {
            buf.append("  <tr>")
                    .append(
                            "    <td width='300' height='15' colspan='2' valign='top' bgcolor='#FFFFFF' style='padding-top:20px; padding-left:15px; padding-right:15px; color:#0f5382'><span> </span></td>")
                    .append("  </tr>");
        }

        // Closes the inner row set and both tables opened at the start.
        buf.append("\t  <tr>")
                .append(
                        "\t    <td width='300' height='33' colspan='2' background='../adhoc/img/downImg/bottom.jpg'>&nbsp;</td>")
                .append("\t  </tr>").append("\t</table>").append("  </td>")
                .append(" </tr>").append("</table>");

        return buf.toString();
    }

}
