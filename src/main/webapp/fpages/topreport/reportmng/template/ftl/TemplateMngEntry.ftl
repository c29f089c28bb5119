<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>报表模板</title></head>
<body>
<h3>报表模板</h3>
<form action="../../../../../reportmng/templateUpload.do" method="post" enctype="multipart/form-data">
  名称 <input name="name"> 文件 <input type="file" name="filePath"> <input type="hidden" name="id">
  <input type="submit" value="上传">
</form>
<p><a href="../../../../../commQuery?CQId=TemplateGetter">模板列表</a></p>
</body>
</html>
