<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>已退出</title><meta http-equiv="refresh" content="2;url=${pageContext.request.contextPath}/platform/login"></head>
<body>
<p>您已退出系统。<a href="${pageContext.request.contextPath}/platform/login">重新登录</a></p>
</body>
</html>
