<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>菜单管理</title></head>
<body>
<h1>菜单管理：应用 ${sappId}</h1>
<ul>
    <c:if test="${show == 'true'}">
    <li><a href="${pageContext.request.contextPath}/platform/console/menu/console/${sappId}">治理后台菜单</a></li>
    </c:if>
    <li><a href="${pageContext.request.contextPath}/platform/console/menu/portal/${sappId}">用户门户菜单</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/console/menu/portlet/${sappId}">门户小页</a></li>
</ul>
</body>
</html>
