<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑菜单</title></head>
<body>
<h1>编辑菜单</h1>
<form id="f" onsubmit="save();return false">
    <input type="hidden" name="id" value="${menu.id}">
    <input type="hidden" name="parentId" value="${menu.parentId}">
    <p>上级菜单：${menu.movemenuName}</p>
    <p>名称：<input name="menuName" value="${menu.menuName}"></p>
    <p>地址：<input name="menuUrl" value="${menu.menuUrl}"></p>
    <p>视图：<input name="menuView" value="${menu.menuView}"></p>
    <p>图标：<input name="menuIcon" value="${menu.menuIcon}"></p>
    <p>排序：<input name="menuOrder" value="${menu.menuOrder}"></p>
    <p>状态（1 启用，0 停用）：<input name="menuStatus" value="${menu.menuStatus}"></p>
    <p>隐藏（1 是，0 否）：<input name="isShow" value="${menu.isShow}"></p>
    <p>失效日期：<input name="markEndDate" id="markEndDate" placeholder="yyyy-MM-dd"></p>
    <p>菜单类型：${type}</p>
    <p><button type="submit">保存</button> <span id="result"></span></p>
</form>
<script>
    // This page is served at {url}/{pid}/{id}.
    var url = location.pathname.replace(/\/[^\/]*\/[^\/]*$/, '');
    var end = '${menu.markEndDate.time}';
    if (end) {
        document.getElementById('markEndDate').value = new Date(Number(end)).toISOString().substring(0, 10);
    }
    function save() {
        var data = {};
        new FormData(document.getElementById('f')).forEach(function (v, k) { if (v !== '') data[k] = v; });
        fetch(url + '/save/update', {method: 'POST', body: new URLSearchParams({data: JSON.stringify(data)})})
            .then(function (r) { return r.json(); })
            .then(function (res) { document.getElementById('result').textContent = res.flag + ' ' + (res.msg || ''); });
    }
</script>
</body>
</html>
