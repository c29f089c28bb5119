/*
 * Streams a stored image to the browser, looked up by id or else by name through ImageService. The
 * image Blob is cached as a file in ReportConfigUtils.TMP_DIR named id + createTime + "." +
 * suffix. A cached file whose name still matches the current create time is reused, while a stale
 * one is deleted and rewritten. The file bytes are then sent with an image/<suffix> content type
 * and nosniff and sandbox headers.
 */
package com.melvavio.topreport.adhoc.action;

import com.melvavio.ebank.framework.util.ApplicationContextUtils;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.service.ImageService;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.entity.TRpImage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Image content download for ad-hoc editor
 */
public class ImageContentAction extends BaseAction {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		InputStream fileInput = null;
		try {
			String imageId = request.getParameter("id");
			String imageName = request.getParameter("name");

			ImageService service = (ImageService) ApplicationContextUtils
					.getBean("topreport.ImageService");
			TRpImage bean = null;
			// id takes precedence over name when both are given.
			if (StringUtils.isNotBlank(imageId)) {
				bean = service.load(imageId);

			} else if (StringUtils.isNotBlank(imageName)) {
				bean = service.findByName(imageName);

			}
			File file = null;
			// Lists cached files whose names start with the image id; only the first entry
			// returned is examined.
			String[] fileNames = new File(ReportConfigUtils.TMP_DIR).list(FileFilterUtils
					.prefixFileFilter(bean.getId()));
			String suffix = bean.getSuffix();
			// reuse the cached file if it matches the current create time
			boolean isRecreate = true;
			if (fileNames.length > 0) {
				// Only a name ending in the current createTime plus "." plus suffix is reused;
				// once createTime changes, the old file fails this check and is deleted.
				if (fileNames[0].endsWith(bean.getCreateTime() + "." + bean.getSuffix())) {
					file = new File(ReportConfigUtils.TMP_DIR + fileNames[0]);
					isRecreate = false;
				} else {
					new File(ReportConfigUtils.TMP_DIR + fileNames[0]).delete();
				}
			}
			if (isRecreate) {
				InputStream in = null;
				OutputStream out = null;
				try {
					// TMP_DIR is concatenated directly, so it must already end with a path
					// separator.
					file = new File(ReportConfigUtils.TMP_DIR + bean.getId()
							+ bean.getCreateTime() + "." + bean.getSuffix());
					file.createNewFile();
					in = bean.getContent().getBinaryStream();
					out = new BufferedOutputStream(new FileOutputStream(file));
					IOUtils.copy(in, out);
				} catch (Exception e) {
					throw e;
				} finally {
					// Closing out flushes the BufferedOutputStream, so the file is complete before
					// it is read back.
					if (in != null) {

						try {
							in.close();
						} catch (IOException e) {
							throw e;

						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							throw e;

						}

					}
				}
			}
			// For example, suffix "png" gives "image/png;charset=GBK".
			String imgContentType = new StringBuilder("image/").append(suffix)
					.append(";charset=GBK").toString();
			response.setContentType(imgContentType);
			// nosniff stops the browser from guessing another content type, and the sandbox policy
			// restricts what the served content may do.
			response.setHeader("X-Content-Type-Options", "nosniff");
			response.setHeader("Content-Security-Policy", "sandbox");
			fileInput = new BufferedInputStream(new FileInputStream(file));
			// The whole file is read into memory before it is written to the response.
			response.getOutputStream().write(IOUtils.toByteArray(fileInput));
		} catch (Exception e) {
			throw e;
		} finally {
			if (fileInput != null) {
				try {
					fileInput.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
}
