/*
 * Looks up report records through the shared ROOTDAO and renders reports with Jasper.
 * getTemplateById picks the template first: a dynamic template whose month-day window covers today
 * wins, otherwise the report's own template is used. The two render methods then load that
 * template's content, open a connection to the report's datasource and pass both to
 * JasperUtils.export. createReportFile wraps createReport2Stream with a temporary file, and
 * createTimeReportFile writes into a per-day directory for scheduled runs. Each render call opens
 * its own connection and template stream and closes them before it returns.
 */
package com.melvavio.topreport.reportmng.build.service;

import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.topreport.adhoc.print.PrinterEnum;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.TopConnectionFactory;
import com.melvavio.topreport.common.jasper.JasperUtils;
import com.melvavio.topreport.entity.TRpDatasource;
import com.melvavio.topreport.entity.TRpDynamicTemplate;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.entity.TRpTemplate;
import com.melvavio.topreport.reportmng.template.service.TemplateService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;

/**
 * 报表管理相关服务
 */
public class ReportService {
	
	/**
	 * Returns the bean registered in the application context under this class's fully qualified
	 * name, so callers get the container-managed instance.
	 */
	public static synchronized ReportService getInstance() {
		return (ReportService)ApplicationContextUtils.getBean(ReportService.class.getName());
	}
	
	/**
	 * Returns the first row the query finds for the id, or null when it finds none.
	 */
	public TRpReport getReportById(String id) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		String hql = " from TRpReport report where report.id = ?";
		List<TRpReport> list = (List<TRpReport>) rootdao.getHibernateTemplate().find(hql, id);
		if(list != null && !list.isEmpty()){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * Both catalog and name must match, and more than one report can come back.
	 */
	public List<TRpReport> getReportByName(String name, String catalogId) throws CommonException {
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		String hql = " from TRpReport report where report.catalogId=? and report.name = ?";
		return (List<TRpReport>) rootdao.getHibernateTemplate().find(hql, catalogId, name);
		
	}	
	
	public List<TRpReport> getReportByCatalogId(String catalogId) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		String hql = " from TRpReport report where report.catalogId = ?";
		return (List<TRpReport>) rootdao.getHibernateTemplate().find(hql, catalogId);
	}
	
	/**
	 * Only reports whose status is '0' are returned.
	 */
	public List<TRpReport> getReportByTemplateId(String templateId) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		String hql = " from TRpReport report where report.templateId = ? and report.status='0'";
		return (List<TRpReport>) rootdao.getHibernateTemplate().find(hql, templateId);
	}
	
	public TRpReport viewReportByName(TRpReport report){
		return null;
	}
	
	public void createReport(TRpReport report) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		rootdao.save(report);
	}
	
	public void updateReport(TRpReport report) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		rootdao.update(report);
	}
	
	public void deleteReport(TRpReport report) throws CommonException{
		ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
		rootdao.delete(report);
	}
	
	/**
	 * 获得模板Id(含动态模板)
	 * 
	 * @param reportId
	 * @return
	 * @throws CommonException
	 */
	public String getTemplateById(String reportId) throws CommonException{
		
		String templateId = null;
		// Today as a four-character month-day string. The dynamic template bounds are compared to
		// it as text, so a window stored as 0301 to 0401 covers 0315 because '0301' <= '0315' <
		// '0401'.
		String currentMonthDay = DateUtil.getCurrentDate("MMdd");		
		TRpReport report = this.getReportById(reportId);		
		/* 当前日期是否在动态模板日期范围内，确定报表模板 */
		ROOTDAO rootDAO = ROOTDAOUtils.getROOTDAO();
		// beginDate is inclusive and endDate is exclusive. With the window 0301 to 0401, both 0301
		// and 0331 match, but 0401 does not.
		String hql = new StringBuilder("from TRpDynamicTemplate dynamic where 1=1 and dynamic.beginDate <= '")
							.append( currentMonthDay ).append("' and dynamic.endDate > '").append( currentMonthDay ).append("' and dynamic.reportId = '")
							.append( report.getId() ).append("'" ).toString();					
		List<TRpDynamicTemplate> dynamicList = rootDAO.queryByQL2List( hql );
		
		// When several dynamic templates match, the first one returned is used. With no match, the
		// report's fixed templateId applies.
		if( CollectionUtils.isNotEmpty( dynamicList ) ){
			templateId = dynamicList.get(0).getTemplateId();
		} else {
			templateId = report.getTemplateId();
		}
		return templateId;
	}
	
	/**
	 * 以Outpustream的形式生成报表文件
	 * 
	 * @param report
	 * @param params
	 * @param fileType
	 * @param stream
	 * @throws Exception
	 */
	public void createReport2Stream(TRpReport report, Map<String, Object> params,
			PrinterEnum fileType, int imageMode,
			OutputStream stream) throws Exception {
		
		// The template is resolved on every call, so the same report can render with a different
		// layout depending on today's date.
		String templateId = this.getTemplateById(report.getId());
		String datasourceId = report.getDatasourceId();
				
		TemplateService templateService = TemplateService.getInstance();
		TRpTemplate template = templateService.getTemplateById(templateId);
		
		InputStream input = null;
		Connection conn = null;
		
		try {
            // The datasource is loaded by the report's datasourceId, and a new connection is
            // opened for this export only. It is closed in the finally block.
            TRpDatasource ds = (TRpDatasource) ROOTDAOUtils.getROOTDAO().query(TRpDatasource.class, datasourceId);
            conn = TopConnectionFactory.getConnection(ds);
            input = template.getContent().getBinaryStream();
            // 取得输入流后将模板内容置空
            template.setContent(null);
            template = null;
            // The caller's stream is written to but not closed here. Closing it is left to the
            // caller, as createReportFile does.
            JasperUtils.export(fileType, stream, input, params, conn, imageMode);
        } catch (Exception e) {
        	// The failure is printed and then rethrown unchanged, so callers still see the
        	// original exception.
        	e.printStackTrace();
            throw e;
        } finally {
            // The connection and the stream are closed in separate try blocks. A failed close of
            // one is only printed and does not stop the other from closing.
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                    input = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
	}
	
	/**
	 * 生成报表文件
	 * 
	 * @param report
	 * @param params
	 * @param fileType
	 * @return
	 * @throws Exception
	 */
	public File createReportFile(TRpReport report, Map<String, Object> params, PrinterEnum fileType, int imageMode) throws Exception {
		/* 根据模板生成文件 */		
		String dirPath = ReportConfigUtils.TMP_DIR;
		// The path is TMP_DIR followed directly by a random UUID, a dot and the file type's string
		// form. No separator is inserted, so the path relies on TMP_DIR ending with one.
		String fileName = new StringBuilder( String.valueOf( dirPath ) ).append( UUID.randomUUID().toString() )
						.append(".").append( fileType ).toString();
		File file = new File( fileName );
		
		OutputStream output = null;
		try {
			// The output is buffered. Closing it in the finally block flushes the buffer to the
			// file before the file is returned or the exception propagates.
			output = new BufferedOutputStream( new FileOutputStream( file ) );
			this.createReport2Stream(report, params, fileType, imageMode, output);
		} catch (Exception e) {
			throw e;
		} finally {
			if(output != null){
				output.close();
			}
		} 
		return file;
	}
	
	/**
	 * 支持定时任务的预览报表生成方法，不记录预览的记录到运行时日志。
	 * 
	 * @param report
	 * @param params
	 * @param fileType
	 * @throws Exception
	 */
	public File createTimeReportFile(TRpReport report, Map<String, Object> params, PrinterEnum fileType, String paramStr) throws Exception {
		// Unlike createReport2Stream, this path always exports with JasperUtils.IMAGE_MODE_DISK
		// and opens and closes its own output stream.
		File file = null;
		String templateId = this.getTemplateById(report.getId());
		String datasourceId = report.getDatasourceId();
				
		TemplateService templateService = TemplateService.getInstance();
		TRpTemplate template = templateService.getTemplateById(templateId);
		
		InputStream input = null;
		OutputStream output = null;
		Connection conn = null;
		
		try {
            TRpDatasource ds = (TRpDatasource) ROOTDAOUtils.getROOTDAO().query(TRpDatasource.class, datasourceId);
            conn = TopConnectionFactory.getConnection(ds);
            input = template.getContent().getBinaryStream();
           
            //将时间任务生成的报表放入到一个统一目录
            String dirPath = new StringBuilder( String.valueOf( ReportConfigUtils.getConfiguration().getString("time.task.report.url") ) )
            .append( DateUtil.dateToNumber( new Date() ) ).append("/").toString();
           
            // Scheduled output goes under the configured time.task.report.url plus a folder named
            // by DateUtil.dateToNumber for the current date. The folder and any missing parents
            // are created on first use.
            File tempF = new File(dirPath); 
            if(!tempF.exists()) tempF.mkdirs(); //文件夹不存在则新建    
             
            // Colons and spaces are removed so the parameter text can be part of a file name; for
            // example "a: b c" becomes "abc". The UUID suffix keeps names distinct when two runs
            // share the same parameters.
            paramStr = paramStr.replaceAll(":", "").replaceAll(" ", "");
            String fileName = new StringBuilder( dirPath ).append(paramStr).append("_").append( UUID.randomUUID().toString() )
						.append(".").append( fileType ).toString();
            
			file = new File( fileName );
			// Unbuffered stream, closed in the finally block whether the export succeeds or fails.
			output = new FileOutputStream( file );
            
            JasperUtils.export(fileType, output, input, params, conn, JasperUtils.IMAGE_MODE_DISK);
            
        } catch (Exception e) {
        	e.printStackTrace();
            throw e;
        } finally {
            // Each resource is closed in its own try block, so a failure closing one is printed
            // and the others still close.
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(output != null){
                try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
        // Reached only after a successful export, since any exception is rethrown above.
        return file;
		 
	}
	
}
