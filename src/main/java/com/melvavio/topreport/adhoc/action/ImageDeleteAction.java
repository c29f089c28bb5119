/*
 * Deletes one image on request and always replies with {"success":true} or {"success":false}. The
 * delete runs through the "topreport.ImageOperation" operation with CMD_DEL. It happens only when
 * the image exists and its createBy equals the current teller number from GlobalInfo; any other
 * outcome, including an exception, leaves success false.
 */
package com.melvavio.topreport.adhoc.action;

import com.melvavio.ebank.business.common.GlobalInfo;
import com.melvavio.ebank.framework.web.struts.BaseAction;
import com.melvavio.topreport.adhoc.operation.ImageOperation;
import com.melvavio.topreport.adhoc.service.ImageService;
import com.melvavio.topreport.adhoc.utils.OperationUtils;
import com.melvavio.topreport.common.ReportConfigUtils;
import com.melvavio.topreport.entity.TRpImage;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * delete one image
 * 
 */
public class ImageDeleteAction extends BaseAction {

	private final static Log log = LogFactory.getLog(ImageDeleteAction.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.init(request);
		response.setContentType("application/json;charset=UTF-8");
		response.setCharacterEncoding(ReportConfigUtils.ENCODE);
		// Setting the request encoding before reading parameters makes id decode with
		// ReportConfigUtils.ENCODE.
		request.setCharacterEncoding(ReportConfigUtils.ENCODE);

		String imageId = request.getParameter("id");
		boolean success = false;
		if (StringUtils.isNotBlank(imageId)) {
			List<String> ids = new ArrayList<String>(1);
			// Surrounding whitespace is stripped; the operation takes a list of ids, which here
			// always holds exactly one.
			ids.add(StringUtils.strip(imageId));
			try {
				// only the teller who uploaded the image may delete it
				TRpImage image = ImageService.getInstance().load(ids.get(0));
				if (image != null && StringUtils.equals(image.getCreateBy(), GlobalInfo.getCurrentInstance().getTlrno())) {
					OperationUtils.invokeOperation("topreport.ImageOperation",
							new String[] { "cmd", "ids" }, new Object[] {
									Integer.valueOf(ImageOperation.CMD_DEL), ids });

					// This line is reached only if invokeOperation returns without throwing.
					success = true;
				}
			} catch (Exception e) {

				// Errors are logged, not rethrown, so the client still gets the JSON reply below.
				if (log.isErrorEnabled()) {
					log.error(new StringBuilder("delete image ")
							.append(imageId).append(" error:").toString(), e);
				}
			}
		}

		// A blank id skips the delete entirely and yields {"success":false}.
		response.getWriter().write(
				new StringBuilder("{\"success\":").append(success).append("}")
						.toString());

		return null;
	}
}
