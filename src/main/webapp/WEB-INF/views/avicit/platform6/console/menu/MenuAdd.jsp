<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>新增菜单</title></head>
<body>
<h1>新增菜单</h1>
<form id="f" onsubmit="save();return false">
    <input type="hidden" name="parentId" value="${pId}">
    <p>名称：<input name="menuName"></p>
    <p>地址：<input name="menuUrl"></p>
    <p>视图：<input name="menuView"></p>
    <p>图标：<input name="menuIcon"></p>
    <p>排序：<input name="menuOrder" value="${orderBy}"></p>
    <p>状态：<select name="menuStatus"><option value="1">启用</option><option value="0">停用</option></select></p>
    <p>隐藏：<select name="isShow"><option value="0">否</option><option value="1">是</option></select></p>
    <p>失效日期：<input name="markEndDate" placeholder="yyyy-MM-dd"></p>
    <p>菜单类型：${type}</p>
    <p><button type="submit">保存</button> <span id="result"></span></p>
</form>
<script>
    // This page is served at {url}/{pId}/null.
    var url = location.pathname.replace(/\/[^\/]*\/[^\/]*$/, '');
    function save() {
        var data = {};
        new FormData(document.getElementById('f')).forEach(function (v, k) { data[k] = v; });
        fetch(url + '/save/insert', {method: 'POST', body: new URLSearchParams({data: JSON.stringify(data)})})
            .then(function (r) { return r.json(); })
            .then(function (res) { document.getElementById('result').textContent = res.flag + ' ' + (res.id || res.msg || ''); });
    }
</script>
</body>
</html>
