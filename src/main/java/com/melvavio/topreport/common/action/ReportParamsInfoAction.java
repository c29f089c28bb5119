/*
 * Returns, as a JSON array, the query parameters a report offers; the reportType parameter chooses
 * how they are found. For "0" the report id is resolved to a template id, and TRpDatasetParam rows
 * of type "2" that refer to that template are listed as paramId, name and label. For "1" the adhoc
 * record's XML is read from its CLOB and parsed, and each ControlInput in every query band is
 * listed as paramId, datasetId and label. Any other type gives "[]". A failure in either branch is
 * rethrown as an AdhocException.
 */
package com.melvavio.topreport.common.action;

import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.exception.AdhocException;
import com.melvavio.topreport.adhoc.service.AdhocService;
import com.melvavio.topreport.adhoc.utils.AdhocEngineFactory;
import com.melvavio.topreport.adhoc.xml.AbstractBand;
import com.melvavio.topreport.adhoc.xml.AbstractControl;
import com.melvavio.topreport.adhoc.xml.Adhoc;
import com.melvavio.topreport.adhoc.xml.BandQuery;
import com.melvavio.topreport.adhoc.xml.ControlInput;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.TopreportConstants;
import com.melvavio.topreport.entity.TRpAdhoc;
import com.melvavio.topreport.entity.TRpDatasetParam;
import com.melvavio.topreport.reportmng.build.service.ReportService;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 获取模版或自由报表的字段参数
 */
public class ReportParamsInfoAction extends BaseAction {
 
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        init(request);
 
        // Content type and encoding are set before getWriter is called at the end, which the
        // servlet API requires for the charset to apply to the writer.
        response.setContentType("application/json;charset=UTF-8");
        response.setCharacterEncoding(ReportConfigUtils.ENCODE);
        // Request encoding only affects the getParameter calls below if nothing has read the
        // request parameters before this line.
        request.setCharacterEncoding(ReportConfigUtils.ENCODE);
 
        String id = request.getParameter("id");
        String reportType = request.getParameter("reportType");
        Reader in = null;
        String result = null;
        // Both branches add to li, but the two type tests are exclusive, so at most one of them
        // contributes.
        List<Map<String, Object>> li = new ArrayList<Map<String, Object>>();
        /* 获取模版的字段参数 */
        try {
            if (TopreportConstants.REPORT_TYPE_0.equals(reportType)) {

                String templateId = ReportService.getInstance().getTemplateById(id);

                StringBuffer sb = new StringBuffer();
                // The type '2' is fixed in the query text; only the template id is bound, through
                // "?".
                sb.append("from TRpDatasetParam foo where foo.type='").append("2").append("' and foo.refId=?");

                @SuppressWarnings("rawtypes")
                List<?> params = ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find(sb.toString(), templateId);
                Map<String, Object> map = null;
                for (Object obj : params) {
                    TRpDatasetParam param = (TRpDatasetParam) obj;
                    map = new HashMap<String, Object>();
                    // Template entries have no datasetId key, unlike adhoc entries, so the JSON
                    // objects differ in shape between the two report types.
                    map.put("paramId", param.getId());
                    map.put("name", param.getName());
                    map.put("label", param.getDesc());
                    li.add(map);
                }
            }

           
            if (TopreportConstants.REPORT_TYPE_1.equals(reportType)) {
                AdhocService service = (AdhocService) ApplicationContextUtils.getBean("topreport.AdhocService");
                // If load returns null, the NullPointerException at getContent is wrapped in the
                // AdhocException below.
                TRpAdhoc adhoc = service.load(id);
                in = adhoc.getContent().getCharacterStream();
                result = IOUtils.toString(in);

                Adhoc model = AdhocEngineFactory.getInstance().getParseEngine()
                        .parseFromXML(result);
                for (AbstractBand band : model.getBands()) {
                    // Only BandQuery bands are read, and within them only ControlInput controls. A
                    // query band with two inputs and one other control yields two entries.
                    if (band instanceof BandQuery) {
                        List<AbstractControl> controls = band.getControls();
                        if (CollectionUtils.isNotEmpty(controls)) {
                            Map<String, Object> m = null;
                            for (AbstractControl c : controls) {
                                if (c instanceof ControlInput) {
                                    String ds = ((ControlInput) c).getDataset();
                                    String paramId = ((ControlInput) c).getParamId();
                                    String lbl = ((ControlInput) c).getLabel();
 
                                    m = new HashMap<String, Object>();
                                    m.put("paramId", paramId);
                                    m.put("datasetId", ds);
                                    m.put("label", lbl);
                                    li.add(m);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // This message names adhoc XML, but failures in the template branch are wrapped here
            // too.
            throw new AdhocException("read adhoc xml content from clob ERROR.",
                    e);
        } finally {
            if (in != null) {
                // Runs whether parsing succeeded or failed, and does nothing when the template
                // branch ran, since in stays null.
                in.close();
            }

        }

		// Each map becomes a JSON object; an empty list is written as "[]".
		response.getWriter().write(JSONArray.fromObject(li).toString());
        return null;
    }
 

}
