/*
 * Checks an uploaded report export XML for name clashes with records already in the database,
 * before any import happens. It parses the upload and compares the root element's type attribute
 * with the report type of the target catalog. On a match, it reads the file's objects through
 * XMLUtil and runs one Hibernate query per object to find existing rows with the same name. Each
 * clash adds a ReportCheckResultBean and sets errCode "002". The parsed object map and the clash
 * list are kept in the session under _REPORT_CHECK_RESULT_KEY, and the JSON outcome goes back
 * inside a script that calls parent.uploadCallback.
 */
package com.melvavio.topreport.reportmng.build.action;

import com.google.gson.Gson;
import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.XMLUtil;
import com.melvavio.topreport.entity.TRpAdhoc;
import com.melvavio.topreport.entity.TRpCatalog;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetCatalog;
import com.melvavio.topreport.entity.TRpDatasetFieldEditor;
import com.melvavio.topreport.entity.TRpDatasetFieldFormat;
import com.melvavio.topreport.entity.TRpDatasource;
import com.melvavio.topreport.entity.TRpDynamicTemplate;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.entity.TRpTemplate;
import com.melvavio.topreport.reportmng.build.bean.ReportCheckResultBean;
import com.melvavio.topreport.reportmng.catalog.service.CatalogService;
import com.melvavio.topreport.reportmng.template.action.TemplateUploadForm;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ReportImportCheckAction extends ReportImportAction
{
	private static final Log log = LogFactory
			.getLog(ReportImportCheckAction.class);

	

	/**
	 * The JSON result has "flag", plus "errCode" and "errMsg" when set. "001" means a type
	 * mismatch or any exception and carries errMsg; "002" means at least one clash. Returns null
	 * because the response body is written here directly.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// flag starts true and is turned false at the end if any errCode was set.
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("flag", true);
		
		Map<String,Object> data = new HashMap<String,Object>();
		
		List<ReportCheckResultBean> checklist = new ArrayList<ReportCheckResultBean>();
		// checklist is put into data before it is filled, so beans added below are already in the
		// map that is later stored in the session.
		data.put("_REPORT_CHECK_RESULT_LIST", checklist);
		try {
			request.setCharacterEncoding("UTF-8");
			response.setContentType("text/html;charset=UTF-8");

			TemplateUploadForm uploadForm = (TemplateUploadForm) form;

			String catalogId = request.getParameter("catalogId");
			
			
			FormFile formFile = uploadForm.getFilePath();
			InputStream input = null;
			if (formFile != null) {
				input = formFile.getInputStream();
			}

			SAXReader reader = new SAXReader();
			// These three features stop the parser from loading external general entities,
			// external parameter entities and external DTDs named in the uploaded XML.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			Document document = null;
			document = reader.read(input);

			Element root = document.getRootElement();

			// The type drives the checks below: "0" checks the report and its templates, "1"
			// checks an adhoc report, and any other value that matches the catalog runs only the
			// shared datasource, dataset, format and editor checks.
			String reportType = root.attributeValue("type");
			data.put("reportType", reportType);
			
			CatalogService catalogService = CatalogService.getInstance();
			TRpCatalog rpCatalog = catalogService.getCatalog(catalogId);
			// A null type attribute throws here and is reported through the catch as "001".
			if(reportType.equals(rpCatalog.getReportType())){			
	//			导入
				Map<String, Object> objmap = XMLUtil.readObjects(root, new MyXmlBeanConvertor());
				List<TRpDataset> rpDatasetList = XMLUtil.selectListByClass(objmap, TRpDataset.class);
				List<TRpDatasource> rpDatasourceList = XMLUtil.selectListByClass(objmap, TRpDatasource.class);
				List<TRpDatasetFieldEditor> rpDatasetFieldEditorList = XMLUtil.selectListByClass(objmap, TRpDatasetFieldEditor.class);
				List<TRpDatasetFieldFormat> rpDatasetFieldFormatList = XMLUtil.selectListByClass(objmap, TRpDatasetFieldFormat.class);
				// Keyed so that each dataset's catalogId can look up its TRpDatasetCatalog in the
				// dataset check below.
				Map<String, TRpDatasetCatalog> rpDatasetCatalogMap = XMLUtil.selectMapByClass(objmap, TRpDatasetCatalog.class);
				ROOTDAO rootdao = ROOTDAOUtils.getROOTDAO();
				ReportCheckResultBean chkresBean = null;
				// Reused for each query's result; only the first row's id and the row count are
				// read from it.
				List<Object> list = null;
				
				if(reportType.equals("0")){
					TRpReport rpReport = XMLUtil.selectOneByClass(objmap, TRpReport.class);
					List<TRpTemplate> rpTemplateList = XMLUtil.selectListByClass(objmap, TRpTemplate.class);
					List<TRpDynamicTemplate> rpDynamicTemplateList = XMLUtil.selectListByClass(objmap, TRpDynamicTemplate.class);
			
					if(rpReport != null){
						// The report gets the target catalogId from the request, so the query
						// below looks for a same-named report only inside that catalog.
						rpReport.setCatalogId(catalogId);
						StringBuilder sb = new StringBuilder();
						sb.append("from TRpReport po where po.name=");
						sb.append("? ");
						sb.append("and po.catalogId");
						sb.append("=?");
						list = (List<Object>) rootdao.getHibernateTemplate().find(sb.toString(), rpReport.getName(), rpReport.getCatalogId());
						if(!list.isEmpty()){
							result.put("errCode", "002");
							chkresBean = new ReportCheckResultBean();
							// nid is the id from the file and oid is the id of the first existing
							// row. Example: two existing reports share the name, so num is 2 and
							// oid is the first one returned.
							chkresBean.setNid(rpReport.getId());
							chkresBean.setOid(((TRpReport)list.get(0)).getId());
							chkresBean.setName(rpReport.getName());
							chkresBean.setType("report");
							chkresBean.setNum(list.size());
							checklist.add(chkresBean);
						}
					}
					// Templates, and the dynamic templates below, are matched by name alone across
					// all catalogs, not by catalog.
					for(TRpTemplate rpTemplate :rpTemplateList){					
						StringBuilder sb = new StringBuilder();
						sb.append("from TRpTemplate po where po.name=");
						sb.append("?");
						list = (List<Object>) rootdao.getHibernateTemplate().find(sb.toString(), rpTemplate.getName());
						if(!list.isEmpty()){
							result.put("errCode", "002");
							chkresBean = new ReportCheckResultBean();
							chkresBean.setNid(rpTemplate.getId());
							chkresBean.setOid(((TRpTemplate)list.get(0)).getId());
							chkresBean.setName(rpTemplate.getName());
							chkresBean.setType("template");
							chkresBean.setNum(list.size());
							checklist.add(chkresBean);
						}						
					}
	
					for(TRpDynamicTemplate rpDTemplate :rpDynamicTemplateList){					
						StringBuilder sb = new StringBuilder();
						sb.append("from TRpDynamicTemplate po where po.name=");
						sb.append("?");
						list = (List<Object>) rootdao.getHibernateTemplate().find(sb.toString(), rpDTemplate.getName());
						if(!list.isEmpty()){
							result.put("errCode", "002");
							chkresBean = new ReportCheckResultBean();
							chkresBean.setNid(rpDTemplate.getId());
							chkresBean.setOid(((TRpDynamicTemplate)list.get(0)).getId());
							chkresBean.setName(rpDTemplate.getName());
							chkresBean.setType("dynTemplate");
							chkresBean.setNum(list.size());
							checklist.add(chkresBean);
						}						
					}
				}else if(reportType.equals("1")){
					TRpAdhoc rpAdhoc = XMLUtil.selectOneByClass(objmap, TRpAdhoc.class);
					
					if(rpAdhoc != null){
						// As with reports, the adhoc name match is limited to the target catalog.
						rpAdhoc.setCatalogId(catalogId);
						StringBuilder sb = new StringBuilder();
						sb.append("from TRpAdhoc po where po.name=");
						sb.append("? ");
						sb.append("and po.catalogId");
						sb.append("=?");
						list = (List<Object>) rootdao.getHibernateTemplate().find(sb.toString(), rpAdhoc.getName(), rpAdhoc.getCatalogId());
						if(!list.isEmpty()){
							result.put("errCode", "002");
							chkresBean = new ReportCheckResultBean();
							chkresBean.setNid(rpAdhoc.getId());
							chkresBean.setOid(((TRpAdhoc)list.get(0)).getId());
							chkresBean.setName(rpAdhoc.getName());
							chkresBean.setType("adhoc");
							chkresBean.setNum(list.size());
							checklist.add(chkresBean);
						}
					}
				}
				
				// Datasources are matched by name only.
				for(TRpDatasource rpDatasource: rpDatasourceList){
					StringBuilder sb = new StringBuilder();
					sb.append("from TRpDatasource po where po.name=");
					sb.append("?");
					list = (List<Object>) rootdao.getHibernateTemplate().find(sb.toString(), rpDatasource.getName());
					if(!list.isEmpty()){
						result.put("errCode", "002");
						chkresBean = new ReportCheckResultBean();
						chkresBean.setNid(rpDatasource.getId());
						chkresBean.setOid(((TRpDatasource)list.get(0)).getId());
						chkresBean.setName(rpDatasource.getName());
						chkresBean.setType("datasource");
						chkresBean.setNum(list.size());
						checklist.add(chkresBean);
					}	
				}
				
				// A dataset counts as a clash only if its name exists and its catalog and every
				// ancestor catalog also exist by name. Example: the dataset sits in catalog B,
				// whose parent is A. If B exists but A does not, flag ends false and nothing is
				// recorded.
				TRpDatasetCatalog rpDatasetCatalog = null;
				for(TRpDataset rpDataset :rpDatasetList){
					StringBuilder sb = new StringBuilder();
					sb.append("from TRpDataset po where po.name=");
					sb.append("?");
					list = (List<Object>) rootdao.getHibernateTemplate().find(sb.toString(), rpDataset.getName());
					if(!list.isEmpty()){
						rpDatasetCatalog = rpDatasetCatalogMap.get(rpDataset.getCatalogId());
						StringBuilder sba = new StringBuilder();
						sba.append("from TRpDatasetCatalog po where po.name=");
						sba.append("?");
						List<Object> cataloglist = (List<Object>) rootdao.getHibernateTemplate().find(sba.toString(), rpDatasetCatalog.getName());
						boolean flag = !cataloglist.isEmpty();
						// walk up the catalog chain as long as every level already exists
						while(flag && rpDatasetCatalog.getParent() != null){
							rpDatasetCatalog = rpDatasetCatalog.getParent();
							StringBuilder sbaa = new StringBuilder();
							sbaa.append("from TRpDatasetCatalog po where po.name=");
							sbaa.append("?");
							cataloglist = (List<Object>) rootdao.getHibernateTemplate().find(sbaa.toString(), rpDatasetCatalog.getName());
							flag = !cataloglist.isEmpty();
						}
						if(flag)
						{
							result.put("errCode", "002");
							chkresBean = new ReportCheckResultBean();
							chkresBean.setNid(rpDataset.getId());
							chkresBean.setOid(((TRpDataset)list.get(0)).getId());
							chkresBean.setName(rpDataset.getName());
							chkresBean.setType("dataset");
							// num is fixed at 1 here, whatever number of same-named datasets the
							// query returned.
							chkresBean.setNum(1);
							checklist.add(chkresBean);
						}
					}	
				}
				
				// Field formats, and the field editors below, are matched by name only.
				for(TRpDatasetFieldFormat rpDatasetFieldFormat :rpDatasetFieldFormatList){					
					StringBuilder sb = new StringBuilder();
					sb.append("from TRpDatasetFieldFormat po where po.name=");
					sb.append("?");
					list = (List<Object>) rootdao.getHibernateTemplate().find(sb.toString(), rpDatasetFieldFormat.getName());
					if(!list.isEmpty()){
						result.put("errCode", "002");
						chkresBean = new ReportCheckResultBean();
						chkresBean.setNid(rpDatasetFieldFormat.getId());
						chkresBean.setOid(((TRpDatasetFieldFormat)list.get(0)).getId());
						chkresBean.setName(rpDatasetFieldFormat.getName());
						chkresBean.setType("format");
						chkresBean.setNum(list.size());
						checklist.add(chkresBean);
					}						
				}
				
				for(TRpDatasetFieldEditor rpDatasetFieldEditor :rpDatasetFieldEditorList){					
					StringBuilder sb = new StringBuilder();
					sb.append("from TRpDatasetFieldEditor po where po.name=");
					sb.append("?");
					list = (List<Object>) rootdao.getHibernateTemplate().find(sb.toString(), rpDatasetFieldEditor.getName());
					if(!list.isEmpty()){
						result.put("errCode", "002");
						chkresBean = new ReportCheckResultBean();
						chkresBean.setNid(rpDatasetFieldEditor.getId());
						chkresBean.setOid(((TRpDatasetFieldEditor)list.get(0)).getId());
						chkresBean.setName(rpDatasetFieldEditor.getName());
						chkresBean.setType("editor");
						chkresBean.setNum(list.size());
						checklist.add(chkresBean);
					}						
				}
				
				
				
				// Stored only when the types match and no exception occurred before this point;
				// otherwise the session keeps whatever it held under this key before.
				data.put("_REPORT_CHECK_RESULT_DATA", objmap);				
				request.getSession().setAttribute("_REPORT_CHECK_RESULT_KEY", data);
					
			}else{
				// The file's report type differs from the target catalog's type; nothing is
				// checked or stored.
				result.put("errCode", "001");
				result.put("errMsg", "报表类型不一致!");
			}
		} catch (Exception e) {
			// This overwrites any "002" set earlier, so a failure part way through reports "001"
			// with the exception message.
			result.put("errCode", "001");
			result.put("errMsg", "系统异常[" + e.getMessage() + "]");
		}

		// Clashes ("002") also turn flag false, not only errors.
		if (result.containsKey("errCode")) {
			result.put("flag", false);
		}

		Gson gson = new Gson();
		// This runs after the content type was set with UTF-8, and the later call sets the
		// writer's encoding to ReportConfigUtils.ENCODE.
		response.setCharacterEncoding(ReportConfigUtils.ENCODE);

		// The JSON is embedded in a script block that calls uploadCallback on the parent window.
		response.getWriter().write(
				new StringBuilder().append("<script>parent.uploadCallback(")
						.append(gson.toJson(result)).append(");</script>")
						.toString());
		return null;
	}

}
