/*
 * Struts form bean that receives an uploaded file from a multipart request, together with a
 * session id and an encoded file name; Struts fills each field through its setter by property
 * name.
 */
package com.melvavio.topreport.adhoc.utils;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

public class ImageUploadForm extends ActionForm{
	private static final long serialVersionUID = 3398452847986007456L;

	
	private FormFile file;
	private String sessionId;
	
	private String encodeFileName;
	public String getEncodeFileName() {
		return encodeFileName;
	}
	public void setEncodeFileName(String encodeFileName) {
		this.encodeFileName = encodeFileName;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public FormFile getFile() {
		return file;
	}
	public void setFile(FormFile file) {
		this.file = file;
	}
	
	
}
