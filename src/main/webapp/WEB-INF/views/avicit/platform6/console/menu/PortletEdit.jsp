<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑门户小页</title></head>
<body>
<h1>编辑门户小页</h1>
<form id="f" onsubmit="save('update');return false">
    <input type="hidden" name="id" value="${menu.id}">
    <p>名称：<input name="menuName" value="${menu.menuName}"></p>
    <p>图标：<input name="menuIcon" value="${menu.menuIcon}"></p>
    <p>地址：<input name="menuUrl" value="${menu.menuUrl}"></p>
    <p>更多地址：<input name="moreUrl" value="${menu.moreUrl}"></p>
    <p>显示标题（1 是，0 否）：<input name="showTitle" value="${menu.showTitle}"></p>
    <p>刷新间隔（分钟）：<input name="refresh" value="${menu.refresh}"></p>
    <p>排序：<input name="menuOrder" value="${menu.menuOrder}"></p>
    <p>状态（1 启用，0 停用）：<input name="menuStatus" value="${menu.menuStatus}"></p>
    <p><button type="submit">保存</button> <span id="result"></span></p>
</form>
<script>
    // This page is served at {url}/{id}, {url}/null for a new portlet.
    var url = location.pathname.replace(/\/[^\/]*$/, '');
    function save(type) {
        var data = {};
        new FormData(document.getElementById('f')).forEach(function (v, k) { if (v !== '') data[k] = v; });
        fetch(url + '/save/' + type, {method: 'POST', body: new URLSearchParams({data: JSON.stringify(data)})})
            .then(function (r) { return r.json(); })
            .then(function (res) { document.getElementById('result').textContent = res.flag + ' ' + (res.id || res.msg || ''); });
    }
</script>
</body>
</html>
