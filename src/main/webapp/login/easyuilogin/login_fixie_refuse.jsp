<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>浏览器不受支持</title></head>
<body>
<p>系统不支持 IE6/IE7 浏览器，请升级浏览器后<a href="${pageContext.request.contextPath}/platform/admin/logout">重新登录</a>。</p>
</body>
</html>
