/*
 * Renders one published report as HTML written straight into the response. When the publish
 * record's effectStatus is "1", today must lie within its begin/end dates (if both are set) and
 * within a TRpPublishConfig month-day window, or nothing is written. The report's template, or a
 * dynamic template whose window covers today, supplies the parameter list, which is filled from
 * the request or from defaults. Unless its type is "0", the template is compiled to a per-request
 * temporary .jasper file. It is then exported through JasperUtils over a fresh connection, and the
 * temporary file is deleted.
 */
package com.melvavio.topreport.reportmng.publish.action;

import com.melvavio.ebank.business.approve.service.SysParamsService;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.entity.data.mng.PfSysParam;
import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.print.PrinterEnum;
import com.melvavio.topreport.adhoc.test.ConnectionFactory;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.jasper.JasperUtils;
import com.melvavio.topreport.entity.TRpDatasetParam;
import com.melvavio.topreport.entity.TRpDynamicTemplate;
import com.melvavio.topreport.entity.TRpPublish;
import com.melvavio.topreport.entity.TRpPublishConfig;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.entity.TRpTemplate;
import com.melvavio.topreport.reportmng.build.service.ReportService;
import com.melvavio.topreport.reportmng.publish.service.PublishService;
import com.melvavio.topreport.reportmng.template.service.TemplateService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JasperCompileManager;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 输出报表
 *
 */
public class PublishViewAction extends BaseAction {

	private static final Log log = LogFactory.getLog(PublishViewAction.class);

	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		request.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=UTF-8");

		String id = request.getParameter("id");//获取报表发布id
		
		// 根据发布id获取发布信息
		PublishService publishService = PublishService.getInstance();
		TRpPublish publish = publishService.getPublishById(id);
		
		boolean isView = true;
		
		//校验定时任务有效期 
		String today = DateUtil.getCurrentDate("yyyyMMdd");
		// Both dates are fixed-width digit strings, so String.compareTo orders them the same way
		// as the dates they encode. Comparing on MMdd lets config windows repeat every year.
		String day   = DateUtil.getCurrentDate("MMdd");
		// Only effectStatus "1" triggers the checks; records with any other status are shown
		// without date restrictions.
		if(publish.getEffectStatus().equals("1")){
			if(StringUtils.isNotBlank(publish.getBeginDate())
					&& StringUtils.isNotBlank(publish.getEndDate())){
				// The begin date is inclusive and the end date exclusive, so on the end date
				// itself the report is no longer shown.
				if(((today.compareTo(publish.getBeginDate()) >= 0) && (today.compareTo(publish.getEndDate()) < 0))){
					 ROOTDAO rootDAO = ROOTDAOUtils.getROOTDAO();
			         String hql = "from TRpPublishConfig config where 1=1 and config.beginDay <= '"
			        		 + day + "' " 
			        		 + "and config.endDay > '" + day + "' " 
			        		 +"and config.publishId = '"+publish.getId()+"'";
					// At least one config row for this publish must have beginDay <= day < endDay;
					// with no such row the report is hidden.
					List<TRpPublishConfig> list = rootDAO.queryByQL2List(hql);
					if (list== null ||list.isEmpty()){
						isView = false;
					}
				}else{
					isView = false;
				}
			}else{
				 ROOTDAO rootDAO = ROOTDAOUtils.getROOTDAO();
		         String hql = "from TRpPublishConfig config where 1=1 and config.beginDay <= '"
		        		 + day + "' " 
		        		 + "and config.endDay > '" + day + "' " 
		        		 +"and config.publishId = '"+publish.getId()+"'";
				List<TRpPublishConfig> list = rootDAO.queryByQL2List(hql);
				if (list== null ||list.isEmpty()){
					isView = false;
				}
			}
		}
		
		if(!isView){
			return null;
		}
		
		String reportId = publish.getReportId();
		ReportService reportService = ReportService.getInstance();
		TRpReport report = reportService.getReportById(reportId);
		
		TemplateService templateService = TemplateService.getInstance();
		TRpTemplate template = templateService.getTemplateById(report.getTemplateId());

      //获取当前日期生效的动态模板
        ROOTDAO rootDAO = ROOTDAOUtils.getROOTDAO();
        String hql = "from TRpDynamicTemplate dynamic where 1=1 and dynamic.beginDate <= '"
      	  + day + "' and dynamic.endDate > '" 
      	  + day + "' and dynamic.reportId = '" +report.getId()+"'";
        // The query has no ordering, so when several dynamic templates cover today the one taken
        // is whichever the database returns first.
        List<TRpDynamicTemplate> list = rootDAO.queryByQL2List(hql);
      if (null!=list && !list.isEmpty()){
			template = templateService.getTemplateById(list.get(0).getTemplateId());
      }
      
		List<TRpDatasetParam> templateParams = templateService
				.getParamByTemplateId(template.getId());

		Map<String, Object> param = new HashMap<String, Object>();
		// A request value wins only when it is present and non-empty; otherwise the parameter's
		// default value is used, so every template parameter gets a map entry.
		for (TRpDatasetParam templateParam : templateParams) {
			if (null!=request.getParameter(templateParam.getName())&&!request.getParameter(templateParam.getName()).equals("")) {
				param.put(templateParam.getName(), request.getParameter(templateParam.getName()));
			}else{
				param.put(templateParam.getName(), templateParam.getDefaultValue());
			}

		}
		
		
		InputStream input = null;
		InputStream templateinput = null;
		
		// 判定是否是已经编译好的模板
		SysParamsService.getInstance();
		String paramId = "RP";
		String magicId = "REPORT_BASEDIR";
		String hq = "from PfSysParam pfsysparam where pfsysparam.id.magicId='"
				+ magicId + "'"
				+ "and pfsysparam.id.paramId='" + paramId + "'";
		// The first PfSysParam row with magicId REPORT_BASEDIR and paramId RP supplies the
		// directory for compiled templates.
		List<PfSysParam> sysParamList = rootDAO.queryByCondition(hq);
		String path = sysParamList.get(0).getParamValueTx();
		File destinationFile;
		new File(path).mkdirs();
        String date = DateUtil.Time14ToString2(new Date());
        // createTempFile inserts a random part between prefix and suffix, so concurrent requests
        // for the same template still get distinct files.
        destinationFile = File.createTempFile(template.getName() + "_" + date + "_",
				".jasper", new File(path));
		OutputStream destination = new FileOutputStream(destinationFile);
		
		// 编译出的模板文件每次请求单独一个，只供本次使用，用后关闭并删除
		try {
			// Type "0" means the stored content is used directly as a compiled report; any other
			// type is treated as a design and compiled here.
			if (template.getType().equals("0")) {
				input = template.getContent().getBinaryStream();
			} else {
				templateinput = template.getContent().getBinaryStream();
				JasperCompileManager.compileReportToStream(templateinput, destination);
				templateinput.close();
				// The destination is closed before the file is reopened for reading, so the
				// compiled bytes are fully flushed.
				destination.close();
				input = new FileInputStream(destinationFile);
			}

			Connection conn = ConnectionFactory.getConnection();
        
			ByteArrayOutputStream out = new ByteArrayOutputStream();
		
			try {
	        
		        if(JasperUtils.CONTEXT_PATH==null){
		        		String addr = null;
		        		if(request.getLocalAddr().equals("0.0.0.0")){
		        			addr = "127.0.0.1";
		        		}else{
		        			addr = request.getLocalAddr();
		        		}
		        		JasperUtils.CONTEXT_PATH = "http://" + addr+ ":" + request.getLocalPort() +request.getContextPath()  ;
		        }
	        
				// The HTML is built in memory first and then written as one string decoded with
				// ReportConfigUtils.ENCODE.
				JasperUtils.export(PrinterEnum.HTML, out,input, param, conn, JasperUtils.IMAGE_MODE_ONLINE) ;
			

				input.close();
			
				response.getWriter().write(new String(out.toByteArray(), ReportConfigUtils.ENCODE));
			
				out.close();
			
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				conn.close();
			}
		} finally {
			destination.close();
			// The compiled file serves only this request and is removed whether or not the export
			// succeeded.
			destinationFile.delete();
		}


		return null;
	}

}
