/*
 * Struts form bean with one property that receives the uploaded template file; Struts binds the
 * multipart part to it through setFilePath.
 */
package com.melvavio.topreport.reportmng.template.action;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/**
 * The uploaded template file, multipart field filePath.
 */
public class TemplateUploadForm extends ActionForm {
	private static final long serialVersionUID = 1L;

	private FormFile filePath;

	public FormFile getFilePath() {
		return filePath;
	}

	public void setFilePath(FormFile filePath) {
		this.filePath = filePath;
	}
}
