<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>门户小页</title></head>
<body>
<h1>门户小页</h1>
<p>
    关键字：<input id="keyWord"> <button onclick="load('keyWord', {menuName: val('keyWord')})">查询</button>
    名称：<input id="menuName"> 地址：<input id="menuUrl">
    <button onclick="load('param', {menuName: val('menuName'), menuUrl: val('menuUrl')})">高级查询</button>
</p>
<p><a href="${pageContext.request.contextPath}/platform/${url}/null">新增</a> <button onclick="del()">删除选中</button></p>
<table border="1">
    <thead><tr><th></th><th>名称</th><th>地址</th><th>排序</th><th></th></tr></thead>
    <tbody id="rows"></tbody>
</table>
<p id="pager"></p>
<script>
    var url = '${pageContext.request.contextPath}/platform/${url}';
    function val(id) { return document.getElementById(id).value; }
    function esc(s) { var d = document.createElement('div'); d.textContent = s == null ? '' : s; return d.innerHTML; }
    function load(name, search) {
        var q = new URLSearchParams({page: 1, rows: 20});
        if (name) q.set(name, JSON.stringify(search));
        fetch(url + '/getPortletsByPage?' + q).then(function (r) { return r.json(); }).then(function (res) {
            document.getElementById('rows').innerHTML = (res.rows || []).map(function (p) {
                return '<tr><td><input type="checkbox" value="' + esc(p.id) + '"></td><td>' + esc(p.menuName) + '</td><td>'
                    + esc(p.menuUrl) + '</td><td>' + esc(p.menuOrder) + '</td><td><a href="' + url + '/' + p.id + '">编辑</a></td></tr>';
            }).join('');
            document.getElementById('pager').textContent = '共 ' + res.records + ' 条，第 ' + res.page + '/' + res.total + ' 页';
        });
    }
    function del() {
        var ids = Array.prototype.map.call(document.querySelectorAll('#rows input:checked'), function (c) { return c.value; });
        fetch(url + '/delete', {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(ids)})
            .then(function (r) { return r.json(); }).then(function (res) { alert(res.flag + ' ' + (res.msg || '')); load(); });
    }
    load();
</script>
</body>
</html>
