<%@ page contentType="application/pdf" trimDirectiveWhitespaces="true" import="java.io.File,org.apache.commons.io.FileUtils" %><%
// sends the PDF that DownAdhocAction printed, then drops the temporary file
File file = new File((String) request.getAttribute("reportPath"));
response.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
FileUtils.copyFile(file, response.getOutputStream());
file.delete();
%>
