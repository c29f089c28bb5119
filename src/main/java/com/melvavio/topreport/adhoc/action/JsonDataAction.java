/*
 * Serves the option lists for a dataset parameter's input editor as JSON. The request's paramId
 * leads to a parameter record, and the parameter's editorId leads to an editor record whose type,
 * data source and config choose how the options are built. Radio, checkbox, list and
 * data-dictionary editors are built from static config in getStaticJsonArray. Paged-query and tree
 * editors run a dataset query and copy the configured columns onto standard keys. The paged type
 * answers with a total/rows object; every other path writes a bare JSON array.
 */
package com.melvavio.topreport.adhoc.action;

import com.melvavio.ebank.business.common.DataDicUtils;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.data.DatasetAdapter;
import com.melvavio.topreport.adhoc.data.impl.DatasetAdapterImpl;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.ReportParamUtils;
import com.melvavio.topreport.common.TopreportConstants;
import com.melvavio.topreport.datamng.param.service.DatasetFieldEditorManageService;
import com.melvavio.topreport.datamng.param.service.DatasetParamManageService;
import com.melvavio.topreport.entity.TRpDatasetFieldEditor;
import com.melvavio.topreport.entity.TRpDatasetParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class JsonDataAction extends BaseAction {

	@SuppressWarnings("unchecked")
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONArray array = new JSONArray();
		try{
		
		// Headers and request encoding are set before any parameter is read.
		response.setContentType("application/json;charset=UTF-8");
        response.setCharacterEncoding(ReportConfigUtils.ENCODE);
        request.setCharacterEncoding(ReportConfigUtils.ENCODE);
        
		String paramId = request.getParameter("paramId");
		TRpDatasetParam param = DatasetParamManageService.getInstance().load(paramId);
		// A failure in either lookup, such as a null record leading to an exception, is caught
		// below, and the array built so far is still written.
		TRpDatasetFieldEditor editor = DatasetFieldEditorManageService.getInstance().load(param.getEditorId());
		String defaultValue = param.getDefaultValue();
		String editType=editor.getType();
		String dataSrc=editor.getDataSrc();
		String dataCfg=editor.getDataCfg();
		// 04-07: options from static config; 08/09: options queried from a dataset (08 is paged)
		if(TopreportConstants.EDIT_TYPE_RADIO.equals(editType)||TopreportConstants.EDIT_TYPE_CHECKBOX.equals(editType)||TopreportConstants.EDIT_TYPE_LIST.equals(editType)||TopreportConstants.EDIT_TYPE_DATADIC.equals(editType)){
			array=this.getStaticJsonArray(dataCfg,defaultValue);
		}else if((TopreportConstants.EDIT_TYPE_CQ.equals(editType)||TopreportConstants.EDIT_TYPE_TREE.equals(editType))&&StringUtils.isNotBlank(dataSrc)){
			DatasetAdapter adapter=new DatasetAdapterImpl(dataSrc);
			Map<String,Object> queryParam=ReportParamUtils.getCurrentSystemParameter();
			List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
			if(TopreportConstants.EDIT_TYPE_CQ.equals(editType)){
				// The paged type takes the page number and page size from the grid's page and rows
				// request parameters.
				queryParam.put("PAGE_NO", request.getParameter("page"));
				queryParam.put("PAGE_SIZE", request.getParameter("rows"));
				queryParam.put("PAGE_IS_AUTO", true);
			}else{
				// For a tree, the paging keys are removed from the system parameters so that the
				// query is not restricted to one page.
				queryParam.remove("PAGE_NO");
				queryParam.remove("PAGE_SIZE");
			}
			// The query gets an empty filter map, so only the system parameters shape it.
			list=adapter.query(Collections.EMPTY_MAP, queryParam, Integer.MAX_VALUE);
			array=JSONArray.fromObject(list);
			
			// The config is a list of key=value pairs joined by semicolons. For example,
			// id=ORG_ID;text=ORG_NAME;parentId=UP_ID gives the map {id:ORG_ID, text:ORG_NAME,
			// parentId:UP_ID}.
			String[] kvs=dataCfg.split(";");
    		Map<String,String> cfgMap=new HashMap<String,String>();
    		
    		for(int i=0;i<kvs.length;i++){
    			String[] kv=kvs[i].split("=");
    			cfgMap.put(kv[0],kv[1]);
    		}
    		
			// Each row keeps its own columns and gains id, text and _parentId, copied from the
			// columns named in the config. A key that is absent from the config is simply not
			// added.
			for(Object o:array){
				JSONObject obj=(JSONObject)o;
				String idKey=cfgMap.get("id");
				if(idKey!=null){
					Object idValue=obj.get(idKey);
					obj.put("id", idValue);
				}
				String textKey=cfgMap.get("text");
				if(textKey!=null){
					Object textValue=obj.get(textKey);
					obj.put("text", textValue);
				}
				String pidKey=cfgMap.get("parentId");
				if(pidKey!=null){
					Object pidValue=obj.get(pidKey);
					obj.put("_parentId",pidValue);
				}
			}
			// The paged type returns early with an object: total comes from a separate count over
			// the same parameters, and rows holds the mapped page.
			if(TopreportConstants.EDIT_TYPE_CQ.equals(editType)){
				JSONObject data=new JSONObject();
				data.put("total", adapter.count(Collections.EMPTY_MAP, queryParam, Integer.MAX_VALUE));
				data.put("rows", array);
				response.getWriter().write(data.toString());
				return null;
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		// This line is reached by the static types, by the tree type, and by a paged-query or tree
		// editor whose dataSrc is blank; that last case writes an empty array.
		response.getWriter().write(array.toString());
		return null;
	}
	
	/**
	 * Builds value/text items from a config that starts with LIST or DATA_DIC. A null config, or
	 * any other prefix, gives an empty array. An item gets selected=true only when its value is
	 * exactly equal to defaultValue.
	 */
	@SuppressWarnings("unchecked")
	private JSONArray getStaticJsonArray(String dataCfg,String defaultValue){
		JSONArray array=new JSONArray();
		if(dataCfg==null){
			return array;
		}
		if(dataCfg.startsWith("LIST")){

			// Skips the four letters of LIST and one separator character. Each remaining pair is
			// value,text, and pairs are separated by semicolons.
			String kvstr=dataCfg.substring(5);//KEY,VALUE;KEY,VALUE;KEY,VALUE
			String[] kvs=kvstr.split(";");
			JSONObject json=null;
			for(String kv:kvs){
				json=new JSONObject();
				String[] s=kv.split(",");
				json.put("value", s[0]);
				json.put("text", s[1]);
				if(defaultValue!=null&&defaultValue.equals(String.valueOf(s[0]))){
					json.put("selected", true);
				}
				array.add(json);
			}
			
		}else if(dataCfg.startsWith("DATA_DIC")){
			
			// Skips the eight characters of DATA_DIC and one separator character; what remains is
			// the dictionary type whose key/label map becomes the options.
			String dicType=dataCfg.substring(9);
			Map map=DataDicUtils.getAllDicType(dicType);
			JSONObject json=null;
			for(Object key:map.keySet()){
				json=new JSONObject();
				json.put("value", key);
				json.put("text", map.get(key));
				if(defaultValue!=null&&defaultValue.equals(String.valueOf(key))){
					json.put("selected", true);
				}
				array.add(json);
			}
			
		}
		return array;
	}
}
