<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>数据权限日志</title></head>
<body>
<h1>数据权限日志</h1>
<p>执行内容 <input id="keyWord"> <button onclick="load()">查询</button>（点列标题排序）</p>
<table border="1" id="rows"></table>
<p><a href="${pageContext.request.contextPath}/platform/${url}Add/null">添加</a> <button onclick="remove()">删除选中</button> <button onclick="clearAll()">清空</button></p>
<p id="msg"></p>
<script>
var base = '${pageContext.request.contextPath}/platform/${url}', rows = [], sidx = '', sord = '';
var columns = [{name: 'executor', label: '执行人'}, {name: 'executeTime', label: '执行时间'}, {name: 'content', label: '执行内容'}];
function show(o) { document.getElementById('msg').textContent = JSON.stringify(o); }
function sort(c) { sord = sidx === c && sord === 'asc' ? 'desc' : 'asc'; sidx = c; load(); }
function cell(r, c) { return c === 'executeTime' && r[c] ? new Date(r[c]).toLocaleString() : (r[c] || ''); }
function load() {
    var params = {page: 1, rows: 100, sidx: sidx, sord: sord}, k = document.getElementById('keyWord').value;
    if (k) { params.keyWord = JSON.stringify({content: k}); }
    fetch(base + 'getSysDataPermissionsLogsByPage', {method: 'POST', body: new URLSearchParams(params)})
        .then(function (r) { return r.json(); }).then(function (o) {
            rows = o.rows || [];
            document.getElementById('rows').innerHTML = '<tr><th></th>' + columns.map(function (c) { return '<th onclick="sort(\'' + c.name + '\')">' + c.label + '</th>'; }).join('')
                + '<th></th></tr>' + rows.map(function (r, i) {
                return '<tr><td><input type="checkbox" id="c' + i + '"></td>' + columns.map(function (c) { return '<td>' + cell(r, c.name) + '</td>'; }).join('')
                    + '<td><a href="' + base + 'Edit/' + r.id + '">编辑</a></td></tr>';
            }).join('');
        });
}
function remove() {
    var ids = rows.filter(function (r, i) { return document.getElementById('c' + i).checked; }).map(function (r) { return r.id; });
    fetch(base + 'delete', {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(ids)})
        .then(function (r) { return r.json(); }).then(function (o) { show(o); load(); });
}
function clearAll() {
    fetch(base + 'clear', {method: 'POST'}).then(function (r) { return r.json(); }).then(function (o) { show(o); load(); });
}
load();
</script>
</body>
</html>
