<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>岗位管理</title></head>
<body>
<h1>岗位管理</h1>
<p>关键字(名称) <input id="keyWord"> <button onclick="load()">查询</button></p>
<table border="1" id="rows"></table>
<p><button onclick="rows.push({id: ''}); draw()">添加</button> <button onclick="save()">保存</button> <button onclick="remove()">删除</button></p>
<form method="post" action="${pageContext.request.contextPath}/platform/${url}/exportClient" onsubmit="this.dataGridFields.value = JSON.stringify(columns); this.datas.value = JSON.stringify(rows);">
    <input type="hidden" name="dataGridFields"><input type="hidden" name="datas"><input type="hidden" name="fileName" value="岗位">
    <button>导出当前页</button></form>
<form method="post" action="${pageContext.request.contextPath}/platform/${url}/exportServer" onsubmit="this.dataGridFields.value = JSON.stringify(columns);">
    <input type="hidden" name="dataGridFields"><input type="hidden" name="fileName" value="全部岗位"><button>导出全部</button></form>
<h3>岗位人员</h3>
<table border="1" id="users"></table>
<p id="msg"></p>
<script>
var base = '${pageContext.request.contextPath}/platform/${url}/', rows = [];
var columns = [{name: 'positionCode', label: '岗位编码'}, {name: 'positionName', label: '岗位名称'}];
function show(o) { document.getElementById('msg').textContent = JSON.stringify(o); }
function draw() {
    document.getElementById('rows').innerHTML = '<tr><th></th><th>岗位编码</th><th>岗位名称</th><th></th></tr>' + rows.map(function (r, i) {
        return '<tr><td><input type="checkbox" id="c' + i + '"></td>' + columns.map(function (c) {
            return '<td><input id="' + c.name + i + '" value="' + (r[c.name] || '') + '"></td>';
        }).join('') + '<td>' + (r.id ? '<button onclick="users(\'' + r.id + '\')">人员</button>' : '') + '</td></tr>';
    }).join('');
}
function load() {
    var params = {page: 1, rows: 100};
    if (document.getElementById('keyWord').value) { params.keyWord = JSON.stringify({positionName: document.getElementById('keyWord').value}); }
    fetch(base + 'operation/getSysPositionsByPage', {method: 'POST', body: new URLSearchParams(params)})
        .then(function (r) { return r.json(); }).then(function (o) { rows = o.rows || []; draw(); });
}
function save() {
    var data = rows.map(function (r, i) { return {id: r.id, positionCode: document.getElementById('positionCode' + i).value, positionName: document.getElementById('positionName' + i).value}; });
    fetch(base + 'operation/save', {method: 'POST', body: new URLSearchParams({data: JSON.stringify(data)})})
        .then(function (r) { return r.json(); }).then(function (o) { show(o); load(); });
}
function remove() {
    var ids = rows.filter(function (r, i) { return r.id && document.getElementById('c' + i).checked; }).map(function (r) { return r.id; });
    fetch(base + 'operation/delete', {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(ids)})
        .then(function (r) { return r.json(); }).then(function (o) { show(o); load(); });
}
function users(id) {
    fetch(base + 'operation/togetSysUserByPostitionId/' + id, {method: 'POST', body: new URLSearchParams({page: 1, rows: 100})})
        .then(function (r) { return r.json(); }).then(function (o) {
            document.getElementById('users').innerHTML = '<tr><th>登录名</th><th>姓名</th></tr>' + (o.rows || []).map(function (u) {
                return '<tr><td>' + u.loginName + '</td><td>' + u.name + '</td></tr>';
            }).join('');
        });
}
load();
</script>
</body>
</html>
