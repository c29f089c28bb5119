/*
 * Creates a new ad hoc report from the designer's request. The required fields are name, content
 * and catalogId. The name is first passed through AdhocService.formatName for its catalog, and the
 * result is stored and echoed back. The entity starts with publish state "0", a creation time, and
 * the creator taken from the session. The entity, the dataset ids and the raw content go to
 * AdhocOperation as a save command. The static getDatasetIds collects the datasets used by an XML
 * report definition.
 */
package com.melvavio.topreport.adhoc.action;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.operation.OPCaller;
import com.melvavio.ebank.framework.operation.OperationContext;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.operation.AdhocOperation;
import com.melvavio.topreport.adhoc.service.AdhocService;
import com.melvavio.topreport.adhoc.utils.AdhocEngineFactory;
import com.melvavio.topreport.adhoc.utils.DateFormatUtils;
import com.melvavio.topreport.adhoc.xml.AbstractBand;
import com.melvavio.topreport.adhoc.xml.AbstractControl;
import com.melvavio.topreport.adhoc.xml.Adhoc;
import com.melvavio.topreport.adhoc.xml.BandDetail;
import com.melvavio.topreport.adhoc.xml.BandSummary;
import com.melvavio.topreport.adhoc.xml.ControlChart;
import com.melvavio.topreport.adhoc.xml.ControlGrid;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.entity.TRpAdhoc;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Hibernate;

public class SaveAdhocAction extends BaseAction {
	
	@SuppressWarnings("unchecked")
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		response.setContentType("application/json;charset=UTF-8");
        response.setCharacterEncoding(ReportConfigUtils.ENCODE);
        request.setCharacterEncoding(ReportConfigUtils.ENCODE);
		
		String name = request.getParameter("name");
        String content = request.getParameter("content");
        String catalogId = request.getParameter("catalogId");
        String datasetIdsStr = request.getParameter("datasetIds");
        String desc=request.getParameter("desc");

        String[] datasetIds=null;
        if (StringUtils.isNotBlank(datasetIdsStr)) {
        	// datasetIds must be a JSON array of strings; a non-string element fails the String
        	// cast. This runs outside the try block, so a parse failure propagates out of execute.
        	final JSONArray tmpArr=JSONArray.fromObject(datasetIdsStr);
	        datasetIds=new String[tmpArr.size()];
        	int i=0;
	        for(Object obj:tmpArr){
	        	datasetIds[i++]=(String)obj;
	        }
        }
        
        // Any blank required field gives a plain failure object with no message.
        if(StringUtils.isBlank(name)||StringUtils.isBlank(content)||StringUtils.isBlank(catalogId)){
        	response.getWriter().write("{\"success\":false}");
        	return null;
        }
        String notConflictName=AdhocService.getInstance().formatName(name, catalogId);
        
        try{
        	TRpAdhoc entity=new TRpAdhoc();
        	entity.setContent(Hibernate.createClob(content));
        	entity.setName(notConflictName);
        	entity.setCatalogId(catalogId);
        	entity.setPublishState("0");
        	entity.setCreatedTime(DateFormatUtils.formatDefault());
        	entity.setRemark(desc);
        	
        	GlobalInfo gl=(GlobalInfo)getSessionObject(request,GlobalInfo.KEY_GLOBAL_INFO);
	        if(gl!=null)
	        	entity.setCreatedBy(gl.getTlrno());
        	
	        OperationContext context=new OperationContext();
            // The operation reads cmd, datasets, entity and content from the context.
            context.setAttribute("cmd",AdhocOperation.CMD_SAVE);
            context.setAttribute("datasets", datasetIds);
            context.setAttribute("entity", entity);
            context.setAttribute("content", content);
            OPCaller.call("topreport.AdhocOperation",context);
        	// The id is read after the call, so it holds whatever the save operation left on the
        	// entity.
        	response.getWriter().write(new StringBuilder("{\"success\":true,\"id\":\"").append(entity.getId()).append("\",\"name\":\"").append(entity.getName()).append("\"}").toString());
        }catch(Exception e){
        	// The exception message is returned as msg.
        	response.getWriter().write(new StringBuilder("{\"success\":false,\"msg\":\"").append(e.getMessage()).append("\"}").toString());
        }
        
        return null;
	}
	
	/**
	 * Parses the XML and gathers datasets from grids in detail bands and from charts in summary
	 * bands; other bands and controls are ignored. The Set removes duplicates, so grids on ds1 and
	 * ds1 plus a chart on ds2 give two ids. Their order follows HashSet iteration, not their order
	 * in the document.
	 */
	public static String[] getDatasetIds(String content){
		Set<String> datasetIds=new HashSet<String>();
		Adhoc model=AdhocEngineFactory.getInstance().getParseEngine().parseFromXML(content);
		for(AbstractBand band:model.getBands()){
			if(band instanceof BandDetail){
				if(band.getControls()!=null){
					for(AbstractControl ctrl:band.getControls()){
						if(ctrl instanceof ControlGrid){
							datasetIds.add(((ControlGrid)ctrl).getDataset());
						}
					}
				}
			}else if(band instanceof BandSummary){
				if(band.getControls()!=null){
					for(AbstractControl ctrl:band.getControls()){
						if(ctrl instanceof ControlChart){
							datasetIds.add(((ControlChart)ctrl).getDataset());
						}
					}
				}
			}
		}
		String[] dsArr=new String[datasetIds.size()];
		int i=0;
		for(String s:datasetIds){
			dsArr[i++]=s;
		}
		return dsArr;
	}
}
