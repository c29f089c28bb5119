/*
 * Stores an image uploaded from the ad-hoc editor as a Blob in a TRpImage keyed by its decoded
 * file name. The caller's session is found through ReportSessionContext using the session id in
 * ImageUploadForm, and its GlobalInfo supplies the teller number saved as createBy. An image with
 * the same name is updated, otherwise a new one is saved; both paths go through
 * "topreport.ImageOperation". The reply is JSON with success and, on success, the entity id in
 * msg.
 */
package com.melvavio.topreport.adhoc.action;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.operation.ImageOperation;
import com.melvavio.topreport.adhoc.service.ImageService;
import com.melvavio.topreport.adhoc.utils.DateFormatUtils;
import com.melvavio.topreport.adhoc.utils.ImageUploadForm;
import com.melvavio.topreport.adhoc.utils.OperationUtils;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.common.session.ReportSessionContext;
import com.melvavio.topreport.entity.TRpImage;

import java.net.URLDecoder;
import java.sql.Blob;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.hibernate.Hibernate;

/**
 * image upload from ad-hoc editor
 * 
 * 
 */
public class ImageUploadAction extends BaseAction {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		response.setContentType("application/json;charset=UTF-8");
		response.setCharacterEncoding(ReportConfigUtils.ENCODE);
		request.setCharacterEncoding(ReportConfigUtils.ENCODE);

		ImageUploadForm uploadForm = (ImageUploadForm) form;
		// check session
		HttpSession mySession = ReportSessionContext.getInstance().getSession(
				uploadForm.getSessionId());
		GlobalInfo gi = (GlobalInfo) mySession
				.getAttribute(GlobalInfo.KEY_GLOBAL_INFO);
		// Without GlobalInfo in that session, the upload is refused before any file data is read.
		if (gi == null) {
			response.getWriter().write("{\"success\":false}");
			return null;
		}

		FormFile formFile = uploadForm.getFile();

		if (formFile != null) {
			// The form carries the file name URL-encoded; it is decoded here as UTF-8.
			String imgName = URLDecoder.decode(uploadForm.getEncodeFileName(),
					"utf-8");

			TRpImage entity = null;
			String imageName = null;
			// StringUtils.split drops empty tokens, so "logo.png" gives two parts, while "logo" or
			// ".png" gives one and is rejected below.
			String[] arr = StringUtils.split(imgName, ".");
			byte[] content = formFile.getFileData();
			Blob blob = Hibernate.createBlob(content);
			if (arr.length > 1) {
				// check is exists
				imageName = imgName;

				ImageService imageService = (ImageService) ApplicationContextUtils
						.getBean("topreport.ImageService");
				TRpImage existBean = imageService.findByName(imageName);
				int cmd = ImageOperation.CMD_SAVE;
				if (existBean != null) {
					// On update, the stored name and suffix are kept; only content, createTime and
					// createBy change.
					entity = existBean;
					entity.setContent(blob);
					cmd = ImageOperation.CMD_UPDATE;
				} else {
					entity = new TRpImage();
					entity.setImageName(imageName);
					// The last segment becomes the lowercased suffix, so "a.b.PNG" gives "png".
					entity.setSuffix(arr[arr.length - 1].toLowerCase());
					entity.setContent(blob);
				}
				// A fresh createTime changes the cache file name that ImageContentAction expects,
				// so the next read rewrites its cached copy.
				entity.setCreateTime(DateFormatUtils.formatDefault());

				entity.setCreateBy(gi.getTlrno());
				try {
					OperationUtils.invokeOperation("topreport.ImageOperation",
							new String[] { "cmd", "entity" }, new Object[] {
									Integer.valueOf(cmd), entity });
					// msg carries entity.getId() as read after the operation has run.
					response.getWriter()
							.write(new StringBuilder("{\"success\":true,")
									.append("\"msg\":\"")
									.append(entity.getId()).append("\"}")
									.toString());
				} catch (Exception e) {
					// An operation failure is reported only as {"success":false}; the exception is
					// not logged or rethrown.
					response.getWriter().write("{\"success\":false}");
				}
			} else {

				response.getWriter().write("{\"success\":false}");
			}
		} else {

			response.getWriter().write("{\"success\":false}");

		}

		return null;
	}
}
