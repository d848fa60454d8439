<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>门户配置</title></head>
<body>
<h1>门户配置</h1>
<p>关键字(名称) <input id="keyWord"> <button onclick="load()">查询</button></p>
<p><a href="toGetPortalConfigEdit?appId=${appId}&orgIdentity=${orgIdentity}">新增</a> <button onclick="del()">删除选中</button></p>
<table border="1">
    <thead><tr><th></th><th>名称</th><th>编码</th><th>角色/用户</th><th>默认</th><th>排序</th><th></th></tr></thead>
    <tbody id="rows"></tbody>
</table>
<p id="pager"></p>
<script>
    var scope = 'appId=${appId}&orgIdentity=${orgIdentity}';
    function esc(s) { var d = document.createElement('div'); d.textContent = s == null ? '' : s; return d.innerHTML; }
    function load() {
        var q = 'page=1&rows=20&' + scope, kw = document.getElementById('keyWord').value;
        if (kw) { q += '&' + new URLSearchParams({keyWord: JSON.stringify({portletName: kw})}); }
        fetch('togGetPortalConfigJsonDataByPage?' + q).then(function (r) { return r.json(); }).then(function (res) {
            document.getElementById('rows').innerHTML = (res.rows || []).map(function (p) {
                return '<tr><td><input type="checkbox" value="' + esc(p.id) + '"></td><td>' + esc(p.portletName) + '</td><td>'
                    + esc(p.portletCode) + '</td><td>' + esc(p.resourceId) + '</td><td>' + esc(p.isDefault) + '</td><td>'
                    + esc(p.orderBy) + '</td><td><a href="toGetPortalConfigEdit?id=' + p.id + '&' + scope + '">编辑</a> '
                    + '<a href="toGetPortalConfigDesign?id=' + p.id + '&appId=${appId}">设计</a></td></tr>';
            }).join('');
            document.getElementById('pager').textContent = '共 ' + res.records + ' 条，第 ' + res.page + '/' + res.total + ' 页';
        });
    }
    function del() {
        var ids = Array.prototype.map.call(document.querySelectorAll('#rows input:checked'), function (c) { return c.value; });
        fetch('toDeletePortletConfig', {method: 'POST', body: new URLSearchParams({data: ids.join(',')})}).then(load);
    }
    load();
</script>
</body>
</html>
