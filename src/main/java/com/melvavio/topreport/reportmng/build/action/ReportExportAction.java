/*
 * Exports one custom report (reportType 0) or ad hoc report (reportType 1), together with the
 * definitions it depends on, as a pretty-printed XML download. execute builds a topreport root
 * with fixed section elements. It then walks from the report to its templates, parameters,
 * editors, datasets, catalogs, fields, formats and datasources, and parseTemplete and parseDataset
 * find those sections by name under the root. Children go through addElement, which drops an
 * element whose id is already present, so an object reached by several paths appears once.
 */
package com.melvavio.topreport.reportmng.build.action;

import com.melvavio.ebank.entity.dao.mng.ROOTDAO;
import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.exceptions.CommonException;
import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.framework.web.struts.ActionExceptionHandler;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.common.XMLUtil;
import com.melvavio.topreport.entity.TRpAdhoc;
import com.melvavio.topreport.entity.TRpAdhocDatasetRef;
import com.melvavio.topreport.entity.TRpDataset;
import com.melvavio.topreport.entity.TRpDatasetCatalog;
import com.melvavio.topreport.entity.TRpDatasetField;
import com.melvavio.topreport.entity.TRpDatasetFieldEditor;
import com.melvavio.topreport.entity.TRpDatasetFieldFormat;
import com.melvavio.topreport.entity.TRpDatasetParam;
import com.melvavio.topreport.entity.TRpDatasource;
import com.melvavio.topreport.entity.TRpDynamicTemplate;
import com.melvavio.topreport.entity.TRpReport;
import com.melvavio.topreport.entity.TRpTemplate;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class ReportExportAction extends BaseAction {
	private static final Log log = LogFactory.getLog(ReportExportAction.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			init(request);
			
			String reportId = request.getParameter("id");
			// flag[0] enables datasources, flag[1] enables parameters with their editors and
			// dropdown datasets, and flag[2] enables dynamic templates; each is on only for the
			// exact text true. A missing flag parameter, or too few entries, throws and ends in
			// the error forward.
			String[] flag = request.getParameter("flag").split(",");
			String reportType = request.getParameter("reportType");
			
			ROOTDAO dao = ROOTDAOUtils.getROOTDAO();
			
			// The sections are created before any lookup because parseTemplete and parseDataset
			// fetch them with root.element and would otherwise get null.
			Document document = DocumentHelper.createDocument();
			document.setXMLEncoding("UTF-8");
			Element root = document.addElement("topreport");
			Element datasources = root.addElement("datasources");
			root.addElement("editors");
			root.addElement("formats");
			root.addElement("datasets");
			root.addElement("fields");
			root.addElement("params");
			root.addElement("datasetCatalogs");
			
			// Kept when reportType is neither 0 nor 1; the download then holds only the empty
			// sections and no type attribute.
			String filename = "undefined";
			
			if ("0".equals(reportType)) {
				boolean datasourceFlag = "true".equals(flag[0]);
				boolean templateFlag = "true".equals(flag[2]);
				
				root.addAttribute("type", "0");         //定制报表
				// templates exists only for custom reports, and this is the only branch that calls
				// parseTemplete.
				root.addElement("templates");
				Element dynTemplates = root.addElement("dynTemplates");
				
				TRpReport report = (TRpReport) dao.query(TRpReport.class, reportId);
				if (report == null) throw new Exception("定制报表查询获取失败[" + reportId + "]");
				filename = report.getName();
				
				Element reportElement = XMLUtil.parseObject(report, "report", new MyXmlBeanConvertor());
				root.add(reportElement);

				if (datasourceFlag) {
					TRpDatasource datasource = (TRpDatasource) dao.query(TRpDatasource.class, report.getDatasourceId());
					Element dsElement = XMLUtil.parseObject(datasource, "datasource", new MyXmlBeanConvertor());
					addElement(datasources, dsElement);
				}

				if (report.getTemplateId() != null) {
					TRpTemplate template = (TRpTemplate) dao.query(TRpTemplate.class, report.getTemplateId());
					parseTemplete(template, root, flag);
				}

				// Each dynamic template row for the report is exported, and its own template is
				// parsed like the main template; a template shared by both is written once because
				// of the id check.
				if (templateFlag) {
					List<TRpDynamicTemplate> dynamicTemplateList = (List<TRpDynamicTemplate>) dao
							.getHibernateTemplate().find("from TRpDynamicTemplate po where po.reportId = ?", reportId);
					for (TRpDynamicTemplate t : dynamicTemplateList) {
						Element dynamicTemplateElement = XMLUtil.parseObject(t, "dynTemplate");
						addElement(dynTemplates, dynamicTemplateElement);
						
						if (t.getTemplateId() != null) {
							TRpTemplate template = (TRpTemplate) dao.query(TRpTemplate.class, t.getTemplateId());
							parseTemplete(template, root, flag);
						}
					}
				}
                
			} else if ("1".equals(reportType)) {
				root.addAttribute("type", "1");              //即席报表
				Element adhocrefs = root.addElement("adhocrefs");
				
				TRpAdhoc adhoc = (TRpAdhoc) dao.query(TRpAdhoc.class, reportId);
				
				if (adhoc == null) throw new Exception("即席查询获取失败[" + reportId + "]");
				filename = adhoc.getName();
				
				Element reportElement = XMLUtil.parseObject(adhoc, "adhoc", new MyXmlBeanConvertor());
				root.add(reportElement);
				
				// Each link row is written as adhocref before its dataset is followed; if no
				// dataset matches the id, only the link is exported.
				List<TRpAdhocDatasetRef> adhocDatasetRefList = dao.queryByQL2List(
						" from TRpAdhocDatasetRef ref where ref.adhocId = '" + adhoc.getId() + "'");
				for (TRpAdhocDatasetRef ref : adhocDatasetRefList) {
					Element refElement = XMLUtil.parseObject(ref, "adhocref");
					addElement(adhocrefs, refElement);
					TRpDataset dataset = (TRpDataset) dao.query(TRpDataset.class, ref.getDatasetId());
                    if (dataset != null){
                    	// cascade is true only for these top-level datasets, so only their
                    	// parameters and editors are followed.
                    	parseDataset(dataset, root, flag, true);
                    }
				}

                
			}
			
			// The file name is the report or ad hoc name, an underscore, a DateUtil stamp, and
			// .xml.
			downloadFile(response, document, filename + "_" + DateUtil.get14Date() + ".xml");
			
		} catch (Exception e) {
			// Any failure, including a missing report or a bad flag parameter, goes to the error
			// forward with a converted message instead of a download.
			log.error(e);
			String errMsg = ActionExceptionHandler.convertErrorMessage(e);
			request.setAttribute("errormsg", errMsg);
			return mapping.findForward("error");
		}
		return null;
	}

	/**
	 * Streams the document as a UTF-8 attachment; errors here are only printed, so execute still
	 * returns null rather than forwarding to error.
	 */
	private void downloadFile(HttpServletResponse response, Document document, String filename) {
		XMLWriter writer = null;
		try {
			//设置下载响应头，编码文件名称
			response.setContentType("application/octet-stream;charset=utf-8");
			// The name is URL-encoded so non-ASCII report names survive in the header; URLEncoder
			// also turns spaces into +.
			response.setHeader("Content-Disposition", "attachment;filename=\"" + URLEncoder.encode(filename, "utf-8") + "\"");
			response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
			
			OutputFormat format = OutputFormat.createPrettyPrint();  // 输出格式  
			format.setEncoding("UTF-8");
			
			writer = new XMLWriter(response.getWriter(), format);
			writer.write(document);
			writer.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes one template. When flag[1] is true, it also writes the template's type 2 parameters,
	 * each parameter's editor, and the editor's dropdown dataset. The dropdown dataset goes
	 * through parseDataset with cascade false, so its own parameters are not followed and the
	 * recursion stops there.
	 */
	@SuppressWarnings("unchecked")
	public void parseTemplete(TRpTemplate template, Element root, String[] flag) throws CommonException {
		Element templates = root.element("templates");
		Element params = root.element("params");
		Element editors = root.element("editors");
		
		ROOTDAO dao = ROOTDAOUtils.getROOTDAO();
		
		Element templateElement = XMLUtil.parseObject(template, "template", new MyXmlBeanConvertor());
		addElement(templates, templateElement);
		
		
		if ("true".equals(flag[1])) {
			List<TRpDatasetParam> paramList = dao.queryByQL2List(
					"select po from TRpDatasetParam po where po.type='2' and po.refId='" + template.getId() + "'");
			for (TRpDatasetParam p : paramList) {
				Element paramElement = XMLUtil.parseObject(p, "param");
				addElement(params, paramElement);
				
				if (p.getEditorId() == null) continue;
				TRpDatasetFieldEditor editor = (TRpDatasetFieldEditor) dao.query(TRpDatasetFieldEditor.class, p.getEditorId());
				Element editorElement = XMLUtil.parseObject(editor, "editor");
				addElement(editors, editorElement);
				
				if (editor == null || editor.getDataSrc() == null) continue;
				TRpDataset dropdownDataset = (TRpDataset) dao.query(TRpDataset.class, editor.getDataSrc());
				if (dropdownDataset != null)
					parseDataset(dropdownDataset, root, flag, false);
				
			}
		}
	}

	/**
	 * Writes a dataset with its catalog chain, its fields and their formats, and, when flag[0] is
	 * true, its datasource. With cascade and flag[1] both true, it also writes the dataset's type
	 * 1 parameters and editors and recurses with cascade false for dropdown datasets, so nesting
	 * never goes deeper than one level.
	 */
	@SuppressWarnings("unchecked")
	public void parseDataset(TRpDataset dataset, Element root, String[] flag, boolean cascade) throws CommonException {
		Element datasets = root.element("datasets");
		Element datasources = root.element("datasources");
		Element editors = root.element("editors");
		Element formats = root.element("formats");
		Element fields = root.element("fields");
		Element params = root.element("params");
		Element catalogs = root.element("datasetCatalogs");
		
		ROOTDAO dao = ROOTDAOUtils.getROOTDAO();
		
		Element datasetElement = XMLUtil.parseObject(dataset, "dataset", new MyXmlBeanConvertor());
		addElement(datasets, datasetElement);
		
		//目录
		TRpDatasetCatalog catalog = (TRpDatasetCatalog) dao.query(TRpDatasetCatalog.class, dataset.getCatalogId());
		Element catalogElement = XMLUtil.parseObject(catalog, "datasetCatalog", new MyXmlBeanConvertor());
		addElement(catalogs, catalogElement);
		// Walks up parentId to a root catalog, adding each ancestor; the id check keeps catalogs
		// shared by several datasets from repeating.
		while (catalog.getParentId() != null) {
			catalog = (TRpDatasetCatalog) dao.query(TRpDatasetCatalog.class, catalog.getParentId());
			addElement(catalogs, XMLUtil.parseObject(catalog, "datasetCatalog", new MyXmlBeanConvertor()));
		}

		List<TRpDatasetField> fieldList = dao.queryByQL2List(
				"select po from TRpDatasetField po where po.datasetId='" + dataset.getId() + "'");
		for (TRpDatasetField f : fieldList) {
			Element fieldElement = XMLUtil.parseObject(f, "field");
			addElement(fields, fieldElement);

			if (f.getFormat() == null) continue;
			TRpDatasetFieldFormat format = (TRpDatasetFieldFormat) dao.query(TRpDatasetFieldFormat.class, f.getFormat());
			Element formatElement = XMLUtil.parseObject(format, "format");
			addElement(formats, formatElement);
        
		}
		
		if (cascade && "true".equals(flag[1])) {    //级联数据集
			//参数
			List<TRpDatasetParam> paramList = dao.queryByQL2List(
					"select po from TRpDatasetParam po where po.type='1' and po.refId='" + dataset.getId() + "'");
			for (TRpDatasetParam p : paramList) {
				Element paramElement = XMLUtil.parseObject(p, "param");
				addElement(params, paramElement);
				
				if (p.getEditorId() == null) continue;
				TRpDatasetFieldEditor editor = (TRpDatasetFieldEditor) dao.query(TRpDatasetFieldEditor.class, p.getEditorId());
				Element editorElement = XMLUtil.parseObject(editor, "editor");
				addElement(editors, editorElement);
				
				if (editor == null || editor.getDataSrc() == null) continue;
				TRpDataset dropdownDataset = (TRpDataset) dao.query(TRpDataset.class, editor.getDataSrc());
				if (dropdownDataset != null)
					parseDataset(dropdownDataset, root, flag, false);
				
			}
		}

		// A datasource used by several datasets is written once, because addElement compares ids.
		if ("true".equals(flag[0])) {
			TRpDatasource datasource = (TRpDatasource) dao.query(TRpDatasource.class, dataset.getDatasourceId());
			if (datasource != null) {
				Element datasourceElement = XMLUtil.parseObject(datasource, "datasource", new MyXmlBeanConvertor());
				addElement(datasources, datasourceElement);
			}
		}
		
	}
	
	/**
	 * Adds child unless it has an id element whose text matches the id of an existing child of
	 * parent, so the first element with a given id wins. For example, if parent holds a dataset
	 * with id D1, a second dataset with id D1 is dropped, while a child with no id element is
	 * always added.
	 */
	@SuppressWarnings("unchecked")
	public void addElement(Element parent, Element child) {
		Node node = child.selectSingleNode("id");
		if (node == null) {
			parent.add(child);
		} else {
			// The XPath matches any direct child whose id element has the same text, whatever that
			// child's element name is.
			List list = parent.selectNodes("*[id='" + node.getText() + "']");
			if (list.isEmpty()) {
				parent.add(child);
			}
		}
	}
}
