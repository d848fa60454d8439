<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据权限资源</title></head>
<body>
<h1>数据权限资源</h1>
<p>应用：${fn:escapeXml(param.appid)}</p>
<p>菜单id <input id="menuId"> <button onclick="list()">查询</button></p>
<table border="1"><thead><tr><th>表格</th><th>名称</th><th>前提SQL</th></tr></thead><tbody id="resources"></tbody></table>
<script>
    function esc(s) { var d = document.createElement('div'); d.textContent = s == null ? '' : s; return d.innerHTML; }
    function list() {
        fetch('${pageContext.request.contextPath}/platform/PermissionTreeController/listResource?menuId=' + encodeURIComponent(document.getElementById('menuId').value))
            .then(function (r) { return r.json(); }).then(function (res) {
                document.getElementById('resources').innerHTML = (res.rows || []).map(function (r) {
                    return '<tr><td>' + esc(r.datagrid) + '</td><td>' + esc(r.name) + '</td><td>' + esc(r.sql) + '</td></tr>';
                }).join('');
            });
    }
</script>
</body>
</html>
