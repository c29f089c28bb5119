/*
 * Updates an existing ad hoc report by id. The entity is loaded through the topreport.AdhocService
 * bean. Name, content and catalogId are overwritten only when non-blank. The modifier and
 * modification time are stamped, and the entity goes to AdhocOperation as an update command
 * together with the dataset ids and content. The response is only a success flag.
 */
package com.melvavio.topreport.adhoc.action;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.operation.AdhocOperation;
import com.melvavio.topreport.adhoc.service.AdhocService;
import com.melvavio.topreport.adhoc.utils.DateFormatUtils;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.entity.TRpAdhoc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Hibernate;

public class UpdateAdhocAction extends BaseAction {
	
	@SuppressWarnings("unchecked")
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		response.setContentType("application/json;charset=UTF-8");
        response.setCharacterEncoding(ReportConfigUtils.ENCODE);
        request.setCharacterEncoding(ReportConfigUtils.ENCODE);
		
		String id = request.getParameter("id");
		String name = request.getParameter("name");
        String content = request.getParameter("content");
        String catalogId = request.getParameter("catalogId");
        String publishState = request.getParameter("publishState");
        String desc=request.getParameter("desc");
        String datasetIdsStr = request.getParameter("datasetIds");
        
        String[] datasetIds=null;
        if (StringUtils.isNotBlank(datasetIdsStr)) {
        	// This parse runs before the try, so a malformed array propagates out of execute.
        	final JSONArray tmpArr=JSONArray.fromObject(datasetIdsStr);
	        datasetIds=new String[tmpArr.size()];
        	int i=0;
	        for(Object obj:tmpArr){
	        	datasetIds[i++]=(String)obj;
	        }
        }
        
        // Without an id there is nothing to load, so the request fails immediately.
        if(StringUtils.isBlank(id)){
        	response.getWriter().write("{\"success\":false}");
        	return null;
        }
        try{
        	AdhocService service=(AdhocService)ApplicationContextUtils.getBean("topreport.AdhocService");
        	TRpAdhoc entity=service.load(id);
        	if(StringUtils.isNotBlank(name))
        		entity.setName(name);
        	if(StringUtils.isNotBlank(content))
        		entity.setContent(Hibernate.createClob(content));
        	if(StringUtils.isNotBlank(catalogId))
        		entity.setCatalogId(catalogId);
        	if(StringUtils.isNotBlank(publishState))
        		entity.setPublishState("0");
        	// Unlike the other fields, the remark is set unconditionally, so a request without
        	// desc stores null.
        	entity.setRemark(desc);
        	
        	GlobalInfo gl=(GlobalInfo)getSessionObject(request,GlobalInfo.KEY_GLOBAL_INFO);

	        if(gl!=null)
	        	entity.setLastModifiedBy(gl.getTlrno());
	        
	        entity.setLastModifiedTime(DateFormatUtils.formatDefault());
        	
	        OperationContext context=new OperationContext();
            context.setAttribute("cmd",AdhocOperation.CMD_UPDATE);
            context.setAttribute("entity", entity);
            context.setAttribute("datasets", datasetIds);
            // When content was not sent, the context carries null here, while the entity keeps its
            // old content.
            context.setAttribute("content", content);
            OPCaller.call("topreport.AdhocOperation",context);
        	response.getWriter().write("{\"success\":true}");
        }catch(Exception e){
        	// Every failure, including a failed load, gives the same flag with no message.
        	response.getWriter().write("{\"success\":false}");
        }
        
        return null;
	}
	
}
