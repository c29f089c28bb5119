/*
 * Renders a stored ad-hoc report to a PDF in the JVM temp directory and forwards to "success" with
 * the file path in the request attribute "reportPath". The report XML is loaded as a Clob through
 * AdhocService and parsed into an Adhoc by the parse engine. A printer from the print engine then
 * writes it, using parameters decoded from the "params" request value.
 */
package com.melvavio.topreport.adhoc.action;

import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.exception.AdhocException;
import com.melvavio.topreport.adhoc.print.AdhocPrinter;
import com.melvavio.topreport.adhoc.print.PrinterEnum;
import com.melvavio.topreport.adhoc.service.AdhocService;
import com.melvavio.topreport.adhoc.utils.AdhocEngineFactory;
import com.melvavio.topreport.adhoc.xml.Adhoc;
import com.melvavio.topreport.common.DecodeUtil;
import com.melvavio.topreport.entity.TRpAdhoc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.Clob;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * print the adhoc to a temporary PDF file, put the reportPath to request,
 * and forward to "success"
 */
public class DownAdhocAction extends BaseAction {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String adhocId = request.getParameter("id");// get anchor param

		String originParams = request.getParameter("params");// get report param
		// 调用DecodeUtil解码报表参数
		String params = DecodeUtil.decodeString(originParams);
		// After DecodeUtil, params is expected to be a JSON object; JSONObject implements Map, so
		// it is assigned directly, and blank input gives an immutable empty map.
		Map<String, Object> paramsMap = null;
		if (StringUtils.isNotBlank(params)) {
			paramsMap = JSONObject.fromObject(params);
		} else {
			paramsMap = MapUtils.EMPTY_MAP;
		}
		
		// This value is both the file extension and the PrinterEnum constant name passed to
		// valueOf, so it must match a PrinterEnum name exactly.
		String exportType = "PDF";

		AdhocService adhocService = (AdhocService) ApplicationContextUtils
				.getBean("topreport.AdhocService");
		TRpAdhoc entity = adhocService.load(adhocId);
		Clob clob = entity.getContent();

		Reader in = null;
		OutputStream out = null;
		File f = null;
		try {
			in = clob.getCharacterStream();

			String xml = IOUtils.toString(in);
			Adhoc adhoc = AdhocEngineFactory.getInstance().getParseEngine()
					.parseFromXML(xml);
			adhoc.setId(adhocId);
			AdhocPrinter printer = AdhocEngineFactory.getInstance()
					.getPrintEngine().getPrinter(adhoc);

			// A random UUID name, such as "<uuid>.PDF", keeps concurrent requests from writing to
			// the same temp file.
			f = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString()+"."+exportType);
    		f.createNewFile();
			out = new FileOutputStream(f);
			// The printer writes the rendered report into out, filling its parameters from
			// paramsMap.
			printer.print(PrinterEnum.valueOf(exportType), out, paramsMap);

			printer.close();
			in.close();
			out.close();
			// reportPath is set only after printing completes, and the "success" view reads it.
			request.setAttribute("reportPath", f.getPath());
		} catch (Exception e) {
			// Any failure while reading, parsing, printing or creating the file is rethrown as
			// AdhocException with the cause attached.
			throw new AdhocException("cannot read adhoc content from clob.", e);
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}

		return mapping.findForward("success");
	}

}
