<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>请登录</title></head>
<body>
<h1>请先登录</h1>
<p><a href="${pageContext.request.contextPath}/login" target="_top">登录</a></p>
</body>
</html>
