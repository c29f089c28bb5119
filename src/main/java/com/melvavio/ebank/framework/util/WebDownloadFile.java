/*
 * Writes a file to the servlet response as a download, setting the headers first and then copying
 * the file's bytes to the output stream.
 */
package com.melvavio.ebank.framework.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

/**
 * Sends a file to the browser as an attachment.
 */
public class WebDownloadFile {

	public static void downloadFile(HttpServletResponse response, File file, String fileName) throws IOException {
		// The headers come before any bytes are copied, because they can no longer change once the
		// response is committed.
		response.setContentType("application/octet-stream");
		// URL-encoding turns spaces into + and non-ASCII characters into %XX escapes.
		response.setHeader("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(fileName, "UTF-8") + "\"");
		response.setContentLength((int) file.length());
		OutputStream out = response.getOutputStream();
		FileUtils.copyFile(file, out);
		out.flush();
	}
}
