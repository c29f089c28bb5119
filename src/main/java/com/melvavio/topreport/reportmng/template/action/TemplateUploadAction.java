/*
 * Handles a template file upload. It sets the template type from the file extension and either
 * replaces the content of the template named by the "id" parameter or creates a new template when
 * no template has that name. Saving goes through the "Template.TemplateOperation" operation with
 * the template, raw bytes and session GlobalInfo in the context, followed by a redirect to the
 * template manage page. A duplicate name or any error is reported with an inline script that
 * alerts and navigates back. A static helper compiles or loads a Jasper report and saves its
 * user-defined parameters as dataset parameter records linked to a template id.
 */
package com.melvavio.topreport.reportmng.template.action;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.DateUtil;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.datamng.param.service.DatasetParamManageService;
import com.melvavio.topreport.entity.TRpDatasetParam;
import com.melvavio.topreport.entity.TRpTemplate;
import com.melvavio.topreport.reportmng.template.service.TemplateService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.hibernate.Hibernate;
import org.springframework.util.SerializationUtils;

/**
 * 模板文件上传
 */
public class TemplateUploadAction extends BaseAction {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Absolute redirect target used after a successful save; the error scripts below navigate
		// with a relative path instead.
		String gotopage = request.getContextPath()
				+ "/fpages/topreport/reportmng/template/ftl/TemplateMngEntry.ftl";
		// 1判断模板是否存在，如果存在返回提示信息，不存在保存模板数据
		request.setCharacterEncoding("UTF-8");// 使页面信息编码为UTF-8
		response.setContentType("text/html;charset=UTF-8");

		// The form is assumed to be a TemplateUploadForm; any other form class fails this cast.
		TemplateUploadForm myform = (TemplateUploadForm) form;
		String id = request.getParameter("id");
		String name = request.getParameter("name");
		FormFile formFile = myform.getFilePath();
		OperationContext context = new OperationContext();
		// With no uploaded file nothing is written and the action returns null.
		if (formFile != null) {
			TRpTemplate template = new TRpTemplate();
			// StringUtils.split drops empty tokens, so "sales.jrxml" gives ["sales","jrxml"] and
			// "a..jasper" gives ["a","jasper"].
			String[] fileName = StringUtils
					.split(formFile.getFileName(), ".");

			byte[] content = formFile.getFileData();
			Blob blob = Hibernate.createBlob(content);

			// A name with no dot, such as "report", gives one token, skips the whole save and
			// returns an empty response.
			if (fileName.length > 1) {
				template.setName(name);
				// "jasper" gives type "0", "xml" gives "1" and "jrxml" gives "2"; any other
				// extension leaves the type unset but the file is still saved.
				if (fileName[fileName.length - 1].equals("jasper")) {
					template.setType("0");
				} else if (fileName[fileName.length - 1].equals("jrxml")) {
					template.setType("2");
				} else if (fileName[fileName.length - 1].equals("xml")) {
					template.setType("1");
				}
				template.setContent(blob);

				TemplateService service = TemplateService.getInstance();
				// The name lookup is made up front but only the create branch consults it.
				List<TRpTemplate> list = service.getTemplateByName(name);

				HttpSession session = request.getSession();
				// GlobalInfo is taken from the session attribute here, so it must have been stored
				// there by login.
				GlobalInfo globalInfo = (GlobalInfo) session
						.getAttribute(GlobalInfo.KEY_GLOBAL_INFO);

				try {
					// A non-empty id means update: only content, type and last-modified audit
					// fields are replaced, so the submitted name is not applied to the stored
					// template.
					if (id != null && !id.equals("")) {
						TRpTemplate storedTemplate = service.getTemplateById(id);
						storedTemplate.setLastModifiedBy(globalInfo.getTlrno());
						storedTemplate.setLastModifiedTime(DateUtil
								.Time14ToString2(globalInfo.getTxnDate()));
						storedTemplate.setContent(template.getContent());
						storedTemplate.setType(template.getType());
						context.setAttribute("UPLOAD", "UPLOAD_UPDATE");
						context.setAttribute("template", storedTemplate);
						context.setAttribute("content", content);
						context.setAttribute("globalInfo", globalInfo);
						// Both branches pass the raw bytes next to the template so the operation
						// can work on the file content directly.
						OPCaller.call("Template.TemplateOperation", context);
						response.sendRedirect(gotopage);
						return null;
					} else {
						template.setCreatedBy(globalInfo.getTlrno());
						template.setCreatedTime(DateUtil
								.Time14ToString2(globalInfo.getTxnDate()));
						// A new template is created with status "1" only when no template has the
						// same name; otherwise control falls through to the duplicate-name script.
						if (list == null || list.isEmpty()) {
							template.setStatus("1");
							context.setAttribute("UPLOAD", "UPLOAD_CREATE");
							context.setAttribute("template", template);
							context.setAttribute("content", content);
							context.setAttribute("globalInfo", globalInfo);
							OPCaller.call("Template.TemplateOperation", context);
							response.sendRedirect(gotopage);
							return null;
						}
					}
					// The name is JavaScript-escaped because it is embedded inside the alert
					// string literal.
					response
							.getWriter()
							.println(
									"<script type='text/javascript'>location.href='../fpages/topreport/reportmng/template/ftl/TemplateMngEntry.ftl';alert('模板名称["
											+ StringEscapeUtils.escapeJavaScript(template.getName())
											+ "]已存在。');</script>");
					return null;
				} catch (Exception e) {
					// Every exception in the save block, including a failed operation or a missing
					// stored template, is reported with the same content-format message.
					response
							.getWriter()
							.println(
									"<script type='text/javascript'>location.href='../fpages/topreport/reportmng/template/ftl/TemplateMngEntry.ftl';alert('报表模板内容格式不正确');</script>");
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * 解析文件并插入到t_rp_dataset_param
	 * 
	 * @param template
	 * @param formFile
	 * @throws Exception
	 */
	public static void parseTemplateParams(TRpTemplate template,
			FormFile formFile) throws Exception {
		// The source file name and directory are fixed here rather than taken from the arguments.
		String fileName = "TestCatalog.jrxml";
		File file = new File("D:\\home\\topreport\\template-dir\\" + fileName);

		// xml模板先编译为jasper文件
		if (fileName.endsWith(".xml") || fileName.endsWith(".jrxml")) {
			// "TestCatalog.jrxml" becomes "TestCatalog.jasper", written in the same directory as
			// the source.
			String jasperfileName = fileName.substring(0,
					fileName.lastIndexOf("."))
					+ ".jasper";
			JasperCompileManager.compileReportToFile(file.getAbsolutePath(),
					file.getParent() + File.separator + jasperfileName);
		}
		// 使用文件流解析报表
		File jasperFile = new File("D:\\home\\topreport\\template-dir\\"
				+ "TestCatalog.jasper");
		InputStream dataInput = null;
		InputStream jasperInput = new FileInputStream(jasperFile);

		// The whole compiled file is read into memory so the bytes can be tried two ways below.
		byte[] data = IOUtils.toByteArray(jasperInput);

		JasperReport jasperReport = null;
		try {
			// The bytes are first treated as a serialized JasperReport object.
			jasperReport = (JasperReport) SerializationUtils
					.deserialize(data);
		} catch (Exception e) {
			// 反序列化失败时按模板源文件编译
			dataInput = new ByteArrayInputStream(data);
			// If deserialization fails, the same bytes are compiled as report source.
			jasperReport = JasperCompileManager.compileReport(dataInput);
		}

		// 解析报表参数
		DatasetParamManageService service = DatasetParamManageService
				.getInstance();
		int i = 0;
		// Only parameters that are not system-defined are saved, and the counter advances only for
		// those, so sequence numbers run 0, 1, 2 over user parameters alone.
		for (JRParameter parameter : jasperReport.getParameters()) {
			if (!parameter.isSystemDefined()) {// 用户参数
				TRpDatasetParam param = new TRpDatasetParam();
				param.setName(parameter.getName());
				param.setDesc(parameter.getDescription());
				param.setDataType(parameter.getValueClassName());
				// Each user parameter needs a default value expression, since its text is read
				// without a null check.
				param.setDefaultValue(parameter.getDefaultValueExpression()
						.getText());
				param.setCreatedBy("");
				param.setCreatedTime("");
				// Each saved parameter is linked to the template by its id.
				param.setRefId(template.getId());
				param.setType("2");
				param.setSeqNo(i++);
				service.save(param);
			}
		}
	}

	/**
	 * Runs the parse on its own and prints the stack trace of any exception.
	 */
	public static void main(String[] args) {
		try {
			TemplateUploadAction.parseTemplateParams(null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
