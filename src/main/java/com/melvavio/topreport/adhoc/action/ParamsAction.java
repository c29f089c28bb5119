/*
 * Returns a dataset parameter and its input editor as one JSON object with the keys param and
 * editor. A blank paramId is rejected with an exception. When a datasetId is also given, the
 * parameter must belong to that dataset, meaning a type '1' record whose refId is the dataset. If
 * the parameter has no editor, or its editor is not found, the fixed default editor record is
 * used.
 */
package com.melvavio.topreport.adhoc.action;

import com.melvavio.ebank.entity.dao.mng.ROOTDAOUtils;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.exception.AdhocRuntimeException;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.entity.TRpDatasetFieldEditor;
import com.melvavio.topreport.entity.TRpDatasetParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ParamsAction extends BaseAction {

	@SuppressWarnings("unchecked")
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		init(request);
		response.setContentType("application/json;charset=UTF-8");
        response.setCharacterEncoding(ReportConfigUtils.ENCODE);
        request.setCharacterEncoding(ReportConfigUtils.ENCODE);
        
		String datasetId=request.getParameter("datasetId");
		String paramId=request.getParameter("paramId");
		
		if(StringUtils.isBlank(paramId)){
			// This throws from execute rather than writing a JSON error.
			throw new AdhocRuntimeException("ERROR:params illegal.");
		}else if(StringUtils.isNotBlank(datasetId)){
			// The positional placeholders are bound in order: first paramId, then datasetId.
			String hql="from TRpDatasetParam po where po.id=? and po.type='1' and po.refId=? ";
			List li=ROOTDAOUtils.getROOTDAO().getHibernateTemplate().find(hql, paramId, datasetId);
			if(li.size()<1){
				throw new AdhocRuntimeException(new StringBuilder("cannot find reference for dataset(").
						append(datasetId).
						append(") and param(").
						append(paramId).
						append(").").toString());
			}
		}
		
		TRpDatasetParam param=null;
		TRpDatasetFieldEditor editor=null;

		// The parameter is loaded by id alone; the dataset check above only decides whether the
		// request is rejected.
		param=(TRpDatasetParam)ROOTDAOUtils.getROOTDAO().query(TRpDatasetParam.class, paramId);
		if(param!=null&&StringUtils.isNotBlank(param.getEditorId())){
			editor=(TRpDatasetFieldEditor)ROOTDAOUtils.getROOTDAO().query(TRpDatasetFieldEditor.class, param.getEditorId());
		}
		Map<String,Object> result=new HashMap<String,Object>();
		// An unknown paramId leaves the param key out of the result, but an editor is still
		// returned.
		if(param!=null)
			result.put("param",param);
		// fall back to the default editor
		if(editor==null)
			editor=(TRpDatasetFieldEditor)ROOTDAOUtils.getROOTDAO().query(TRpDatasetFieldEditor.class, "00000000000000000000000000000000");
		result.put("editor", editor);
		
		// json-lib serializes the entities through their getters.
		String json = JSONObject.fromObject(result).toString();
		response.getWriter().write(json);
		
		return null;
	}

}
