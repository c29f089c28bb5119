/*
 * Applies create, update and delete requests for report templates, and stores the parameter
 * definitions found in uploaded report files. execute() pulls entity lists and an upload flag from
 * the OperationContext. It processes deletes, then updates, then inserts, and after that handles
 * an upload create or update. Every path goes through the TemplateService singleton and stamps
 * audit fields from GlobalInfo. Template-owned dataset parameters are rows of type "2" whose refId
 * is the template id. setParams writes these rows, and both the delete path and upload update
 * remove them. setParams reads a compiled or source Jasper report and saves one row per
 * user-defined parameter.
 */
package com.melvavio.topreport.reportmng.template.operation;

import com.melvavio.common.log.HtLog;
import com.melvavio.common.log.HtLogFactory;
import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.operation.BaseOperation;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.framework.util.ExceptionUtil;
import com.melvavio.topreport.datamng.param.service.DatasetParamManageService;
import com.melvavio.topreport.entity.TRpDatasetParam;
import com.melvavio.topreport.entity.TRpDynamicTemplate;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.entity.TRpTemplate;
import com.melvavio.topreport.reportmng.build.service.ReportService;
import com.melvavio.topreport.reportmng.template.service.DynamicTemplateService;
import com.melvavio.topreport.reportmng.template.service.TemplateService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.commons.lang.StringUtils;

/**
 * 报表模板Operation
 */
public  class  TemplateOperation extends BaseOperation{
	private static final HtLog htlog = HtLogFactory.getLogger(TemplateOperation.class);
	// 新增的实体信息
	public static final String INSERT_LIST = "INSERT_LIST";
	// 需要更新的信息集合
	public static final String UPDATE_LIST = "UPDATE_LIST";
	// 需要删除的信息集合
	public static final String DEL_LIST = "DEL_LIST";

	/**
	 * Context key for the upload flag. Only the values "UPLOAD_CREATE" and "UPLOAD_UPDATE" trigger
	 * work in execute.
	 */
	public static final String UPLOAD = "UPLOAD";
	// 当前操作名称
	public static final String ID = "Template.TemplateOperation";

	// 参数标示
	public static final String CMD = "cmd";
	
	public static final String IN_ID = "IN_ID";

	public static final String IN_PARAM = "IN_PARAM";

	/**
	 * No-op hook; all work happens in execute.
	 */
	public void afterProc(final OperationContext context) throws CommonException {
		
	}

	public void beforeProc(final OperationContext context) throws CommonException {
		
	}

	@SuppressWarnings("unchecked")
	public void execute(final OperationContext context) throws CommonException {

		// Any of these attributes may be absent, and each list is processed only when it is
		// non-null and non-empty.
		List insertList =  (List)context.getAttribute(INSERT_LIST);
		List updateList =  (List)context.getAttribute(UPDATE_LIST);
		List delList    =  (List)context.getAttribute(DEL_LIST);

		String uploadFlag = (String)context.getAttribute(UPLOAD);
		// 执行删除实体
		if (delList != null && !delList.isEmpty()) {
			DeleteEntityValue(delList, context);
		}
		// 执行更新实体
		if (updateList != null && !updateList.isEmpty()) {
			UpdateEntityValue(updateList);
		}
		// 执行 添加实体
		if (insertList != null && !insertList.isEmpty()) {
			AddEntityValue(insertList);
		}
		
		// These attributes are used only by the upload branches. setParams stores template.getId()
		// as refId, so it runs after the template has been created or updated.
		TRpTemplate template=( TRpTemplate)context.getAttribute("template");
		byte[] content = ( byte[])context.getAttribute("content");
		GlobalInfo globalInfo = (GlobalInfo)context.getAttribute("globalInfo");
			
		TemplateService templateService =TemplateService.getInstance();
		// The literal is compared against the flag, so a null flag skips both branches.
		if("UPLOAD_CREATE".equals(uploadFlag)){
			
			templateService.createTemplate(template);
			
			setParams(content,template,globalInfo);
		}
		if("UPLOAD_UPDATE".equals(uploadFlag)){
			templateService.updateTemplate(template);
			
			// Old type "2" parameters of this template are deleted before setParams adds new ones,
			// so a re-upload does not leave old and new rows side by side.
			StringBuilder sb = new StringBuilder();
			sb.append("from TRpDatasetParam po where po.refId='").append(template.getId()).append("' ");
			sb.append("and po.type='2' ");
			ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
			rootdao.delete(sb.toString());
			
			setParams(content,template,globalInfo);
		}
	}

	/**
	 * 添加报表模板信息
	 * @param list 实体集合
	 * @throws CommonException 异常抛出
	 */
	public void AddEntityValue(final List list) throws CommonException {
		
		List<TRpTemplate>  insertList = list;	
		TemplateService templateService =TemplateService.getInstance();
	   	
		if(insertList.size()>0){
			Iterator it = insertList.iterator();
			while(it.hasNext())
			{  
				TRpTemplate template=(TRpTemplate)it.next(); 
				// A name already used by any stored template hits the GD1174 branch instead of
				// getting creator and creation-time stamps.
				List sameNameTemplates=templateService.getTemplateByName(template.getName());
				if(sameNameTemplates.size()>0){
					ExceptionUtil.throwCommonException("新建报表模板【"+template.getName()+"】名称重复","GD1174");
				}
				else{
					template.setCreatedBy(GlobalInfo.getCurrentInstance()
							.getTlrno());
					template.setCreatedTime
					(DateUtil.Time14ToString2(GlobalInfo.getCurrentInstance()
							.getTxnDate()));
				}
				// createTemplate is called after the if/else for every item.
				templateService.createTemplate(template);

			
			}
		}
		
		// One audit entry is written per call after the loop. The business log gets teller number
		// then branch code, while htlog gets branch code then teller number.
		GlobalInfo gi = GlobalInfo.getCurrentInstance();
		gi.addBizLog("Updater.log", new String[] { gi.getTlrno(),
				gi.getBrcode(), "执行新建报表模板信息" });
		htlog.info("Updater.log", new String[] { gi.getBrcode(), gi.getTlrno(),
				"执行新建报表模板信息" });
	}

	/**
	 * 更新报表模板信息
	 * @param list 需要更新的数据集合
	 * @throws CommonException 异常抛出
	 */
	public void UpdateEntityValue(final List list) throws CommonException {
		List<TRpTemplate>  updateList =list;
		TemplateService templateService =TemplateService.getInstance();
		TRpTemplate newTemplate;
		if(updateList.size()>0){
			Iterator it = updateList.iterator();
			while(it.hasNext())
			{  
				TRpTemplate template=(TRpTemplate)it.next(); 
				List sameNameTemplates=templateService.getTemplateByName(template.getName());
				// A clash counts only when the first same-name row has another id. Template 5
				// saving its own name "X" passes, but template 7 renamed to "X" hits GD1175.
				if(sameNameTemplates.size()>0&&!((TRpTemplate)sameNameTemplates.get(0)).getId().equals(template.getId())){
					ExceptionUtil.throwCommonException("更新报表模板【"+template.getName()+"】名称重复","GD1175");
				}
				else{
					// The stored entity is reloaded, and only name, type, remark and modifier
					// fields are copied onto it. Other fields on the incoming object are ignored.
					newTemplate =templateService.getTemplateById(template.getId());
					newTemplate.setName(template.getName());
					newTemplate.setType(template.getType());
					newTemplate.setRemark(template.getRemark());
					newTemplate.setLastModifiedBy(GlobalInfo.getCurrentInstance()
							.getTlrno());
					newTemplate.setLastModifiedTime(DateUtil.Time14ToString2(GlobalInfo.getCurrentInstance()
							.getTxnDate()));
				
					
					templateService.updateTemplate(newTemplate);
				}				
			}
		}	

		GlobalInfo gi = GlobalInfo.getCurrentInstance();
		gi.addBizLog("Updater.log", new String[] { gi.getTlrno(),
				gi.getBrcode(), "执行更新报表模板信息" });
		htlog.info("Updater.log", new String[] { gi.getBrcode(), gi.getTlrno(),
				"执行更新报表模板信息" });
	}

	/**
	 * 删除报表模板信息
	 * @param list 需要删除的实体集合
	 * @param context 操作上下文
	 * @throws CommonException 异常抛出
	 */
	@SuppressWarnings("unchecked")
	public void DeleteEntityValue(final List list, final OperationContext context)
			throws CommonException {
		
		List<TRpTemplate>  deleteList = list;
		TemplateService templateService =TemplateService.getInstance();
		TRpTemplate deleteTemplate;
		List<TRpDynamicTemplate> templateList ;
		List<TRpReport> reportList ;
		if(deleteList.size()>0){
			Iterator it = deleteList.iterator();
			while(it.hasNext())
			{  
				TRpTemplate template=(TRpTemplate)it.next(); 
				// Each item is looked up again by id, and a missing template hits the GD1176
				// branch.
				deleteTemplate = templateService.getTemplateById(template.getId());
				if(deleteTemplate==null){
					ExceptionUtil.throwCommonException("删除报表模板【"+template.getName()+"】不存在","GD1176");
				}else{
					templateList = DynamicTemplateService.getInstance().getTemplateByTemplateId(template.getId());
					reportList = ReportService.getInstance().getReportByTemplateId(template.getId());
					// A template used by a dynamic template or a report sets "isReference" and
					// leaves the loop. Templates earlier in the list have already been deleted,
					// and later ones are not touched.
					if(templateList.size()>0 ||reportList.size()>0){
						context.setAttribute("isReference", "模板已经被引用");
						// 模板被引用时停止删除
						break;
					}else{
						templateService.deleteTemplate(deleteTemplate);
						StringBuilder sb = new StringBuilder();
						// Removes the type "2" dataset parameters that setParams stored for this
						// template.
						sb.append("from TRpDatasetParam po where po.refId='").append(deleteTemplate.getId()).append("' ");
						sb.append("and po.type='2' ");
						ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
						rootdao.delete(sb.toString());
					}
				}				
			}
		}	
		GlobalInfo gi = GlobalInfo.getCurrentInstance();
		gi.addBizLog("Updater.log", new String[] { gi.getTlrno(),
				gi.getBrcode(), "执行删除报表模板信息" });
		htlog.info("Updater.log", new String[] { gi.getBrcode(), gi.getTlrno(),
				"执行删除报表模板信息" });
	}
	
	/**
	 * 处理模版参数
	 * @param content
	 * @param template
	 * @param globalInfo
	 * @throws CommonException
	 */
	public static void setParams(byte[] content,TRpTemplate template,GlobalInfo globalInfo ) throws CommonException {
		InputStream in = null;
		byte[] bytes = content;
		JasperReport jasperReport = null;
		try {
			//根据模板二进制描述文件获取模板，报表参数设置（只接受编译后模板所含的类）
			jasperReport = (JasperReport) new ObjectInputStream(new ByteArrayInputStream(bytes)) {
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Only class names in the java.* or net.sf.jasperreports.* packages are
					// accepted, including object arrays of them ("[L" prefix) and primitive
					// arrays. Anything else throws InvalidClassException, which the catch below
					// handles.
					if (!desc.getName().matches("(\\[+L)?(java|net\\.sf\\.jasperreports)\\..+|\\[+[BCDFIJSZ]")) {
						throw new InvalidClassException(desc.getName(), "不是报表模板的类");
					}
					return super.resolveClass(desc);
				}
			}.readObject();
		} catch (Exception e) {
			//反序列化失败时按模板源文件编译得到jasperReport对象
			in = new ByteArrayInputStream(bytes);
			try {
				jasperReport = JasperCompileManager.compileReport(in);
			} catch (JRException e1) {
				// A compile failure is only printed here.
				e1.printStackTrace();
			}
		}
		

		DatasetParamManageService paramService =DatasetParamManageService.getInstance();
		//查询所需要的数据集参数
		JRParameter[] params = jasperReport.getParameters();
		int seqNo=0;
		for (JRParameter param : params) {
			//过滤掉系统参数
			if(param.isSystemDefined()){
				continue;
			}
			TRpDatasetParam datasetParam = new TRpDatasetParam();
			datasetParam.setName(param.getName());
			// A blank description falls back to the parameter name.
			datasetParam.setDesc(StringUtils.isNotBlank(param.getDescription()) ? param.getDescription() : param.getName());
			Class<?> clazz = param.getValueClass();
			// String maps to "00", Double or Float to "01", Integer to "02", Date to "04" and
			// Boolean to "06". Any other class leaves the data type unset.
			if (String.class.equals(clazz)) {
				datasetParam.setDataType("00");
			} else if (Double.class.equals(clazz) || Float.class.equals(clazz)) {
				datasetParam.setDataType("01");
			} else if (Integer.class.equals(clazz)) {
				datasetParam.setDataType("02");
			} else if (Date.class.equals(clazz)) {
				datasetParam.setDataType("04");
			} else if (Boolean.class.equals(clazz)) {
				datasetParam.setDataType("06");
			}
			//无关联的编辑器，编号全0
			datasetParam.setEditorId("00000000000000000000000000000000");
			// The default is the raw expression text, or null when the parameter has none.
			datasetParam.setDefaultValue(param.getDefaultValueExpression() == null ? null : param
					.getDefaultValueExpression().getText());
			datasetParam.setCreatedBy(globalInfo.getTlrno());
			datasetParam.setCreatedTime(DateUtil.Time14ToString2(globalInfo.getTxnDate()));
			datasetParam.setRefId(template.getId());
			datasetParam.setType("2");
			// seqNo counts only saved parameters, starting at 0. For parameters [system, A,
			// system, B], A gets 0 and B gets 1.
			datasetParam.setSeqNo(seqNo++);
			//保存模板参数数据
			paramService.save(datasetParam);
		}


	}

}
