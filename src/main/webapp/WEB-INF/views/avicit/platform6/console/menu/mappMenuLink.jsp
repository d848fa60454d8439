<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>挂载门户菜单</title></head>
<body>
<h1>挂载门户菜单</h1>
<p>挂到菜单：${toMenuId}</p>
<p>应用：<select id="appId" onchange="load()">
    <option value=""></option>
    <c:forEach items="${applicationList}" var="app"><option value="${app.id}">${app.applicationName}</option></c:forEach>
</select></p>
<ul id="menus"></ul>
<p><button onclick="link()">挂载</button> <span id="result"></span></p>
<script>
    var base = '${pageContext.request.contextPath}/platform/console/menu/';
    function esc(s) { var d = document.createElement('div'); d.textContent = s == null ? '' : s; return d.innerHTML; }
    function load() {
        fetch(base + 'appPortalMenuTree?appId=' + encodeURIComponent(document.getElementById('appId').value))
            .then(function (r) { return r.json(); }).then(function (nodes) {
                document.getElementById('menus').innerHTML = nodes.map(function (n) {
                    return '<li><label><input type="radio" name="linkMenuId" value="' + esc(n.id) + '"> ' + esc(n.name)
                        + '</label> <small>（上级 ' + esc(n.pId) + '）</small></li>';
                }).join('');
            });
    }
    function link() {
        var picked = document.querySelector('input[name=linkMenuId]:checked');
        fetch(base + 'doMenuLink?' + new URLSearchParams({toMenuId: '${toMenuId}', linkMenuId: picked ? picked.value : ''}))
            .then(function (r) { return r.json(); })
            .then(function (res) { document.getElementById('result').textContent = res.success ? '已挂载' : '挂载失败'; });
    }
</script>
</body>
</html>
