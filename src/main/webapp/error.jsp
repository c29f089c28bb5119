<%@ page contentType="text/html;charset=UTF-8" %>
<html><body><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("errormsg"))) %></body></html>
