<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>平台管理控制台</title></head>
<body>
<h1><img src="${pageContext.request.contextPath}/${sessionScope.logoConfigDTO.logoPath}" alt="logo"> 平台管理控制台</h1>
<p>${sessionScope.CURRENT_LOGINUSER.name}（${sessionScope.CURRENT_DEPT_TL}） <a href="${pageContext.request.contextPath}/platform/admin/logout">退出</a></p>
<ul>
    <li><a href="${pageContext.request.contextPath}/platform/onlineuser/h5OnlineUserController/getOnlineUserListByPage?page=1&rows=20">在线用户</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/show/1">授权信息</a></li>
</ul>
</body>
</html>
