<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>导入菜单</title></head>
<body>
<h1>导入菜单</h1>
<form method="post" enctype="multipart/form-data" action="${pageContext.request.contextPath}/platform/${url}/import">
    <p>导入到菜单（id）：<input name="currentNodeId" value="${param.currentNodeId}"></p>
    <p>菜单文件（XML）：<input type="file" name="menuFile"></p>
    <p><button type="submit">导入</button></p>
</form>
</body>
</html>
