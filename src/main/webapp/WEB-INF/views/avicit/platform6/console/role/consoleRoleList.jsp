<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>角色管理</title></head>
<body>
<h1>角色管理</h1>
<p>关键字(名称) <input id="keyWord"> <button onclick="load()">查询</button></p>
<table border="1" id="rows"></table>
<p><button onclick="rows.push({id: '', validFlag: '1', usageModifier: '0'}); draw()">添加</button> <button onclick="save()">保存</button> <button onclick="remove()">删除</button></p>
<form method="post" action="${pageContext.request.contextPath}/platform/${url}/exportClient" onsubmit="this.dataGridFields.value = JSON.stringify(columns); this.datas.value = JSON.stringify(rows);">
    <input type="hidden" name="dataGridFields"><input type="hidden" name="datas"><input type="hidden" name="fileName" value="角色">
    <button>导出当前页</button></form>
<form method="post" action="${pageContext.request.contextPath}/platform/${url}/exportServer" onsubmit="this.dataGridFields.value = JSON.stringify(columns);">
    <input type="hidden" name="dataGridFields"><input type="hidden" name="fileName" value="全部角色">
    应用 <input name="appId" value="1"> <button>导出全部</button></form>
<h3>角色人员 <span id="role"></span></h3>
<table border="1" id="users"></table>
<p>用户ID(以;分隔) <input id="ids"> <button onclick="post('operation/insertRoleuser', {ids: val('ids'), roleId: roleId})">添加人员</button>
    <button onclick="post('operation/insertRoleuserV2', {data: val('ids').split(';').join(','), roleId: roleId})">添加人员(v2)</button>
    <button onclick="post('operation/deleteRoleuser', {ids: JSON.stringify(checked()), roleId: roleId})">移除选中人员</button></p>
<p id="msg"></p>
<script>
var base = '${pageContext.request.contextPath}/platform/${url}/', rows = [], members = [], roleId = '';
var columns = [{name: 'roleCode', label: '角色编码'}, {name: 'roleName', label: '角色名称'}, {name: 'roleType', label: '角色类型'},
    {name: 'validFlag', label: '有效'}, {name: 'usageModifier', label: '使用范围'}];
function val(id) { return document.getElementById(id).value; }
function show(o) { document.getElementById('msg').textContent = JSON.stringify(o); }
function post(path, params) {
    return fetch(base + path, {method: 'POST', body: new URLSearchParams(params)}).then(function (r) { return r.json(); })
        .then(function (o) { show(o); if (roleId) { users(roleId); } return o; });
}
function draw() {
    document.getElementById('rows').innerHTML = '<tr><th></th>' + columns.map(function (c) { return '<th>' + c.label + '</th>'; }).join('')
        + '<th></th></tr>' + rows.map(function (r, i) {
        return '<tr><td><input type="checkbox" id="c' + i + '"></td>' + columns.map(function (c) {
            return '<td><input id="' + c.name + i + '" value="' + (r[c.name] || '') + '"></td>';
        }).join('') + '<td>' + (r.id ? '<button onclick="users(\'' + r.id + '\')">人员</button>' : '') + '</td></tr>';
    }).join('');
}
function load() {
    var params = {page: 1, rows: 100};
    if (val('keyWord')) { params.keyWord = JSON.stringify({roleName: val('keyWord')}); }
    fetch(base + 'operation/getSysRolesByPage', {method: 'POST', body: new URLSearchParams(params)})
        .then(function (r) { return r.json(); }).then(function (o) { rows = o.rows || []; draw(); });
}
function save() {
    var data = rows.map(function (r, i) {
        var row = {id: r.id};
        columns.forEach(function (c) { row[c.name] = val(c.name + i); });
        return row;
    });
    post('operation/save', {data: JSON.stringify(data)}).then(load);
}
function remove() {
    var ids = rows.filter(function (r, i) { return r.id && document.getElementById('c' + i).checked; }).map(function (r) { return r.id; });
    fetch(base + 'operation/delete', {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(ids)})
        .then(function (r) { return r.json(); }).then(function (o) { show(o); load(); });
}
function checked() { return members.filter(function (u, i) { return document.getElementById('u' + i).checked; }).map(function (u) { return u.id; }); }
function users(id) {
    roleId = id;
    document.getElementById('role').textContent = id;
    fetch(base + 'operation/togetSysUserByPostitionId/' + id, {method: 'POST', body: new URLSearchParams({page: 1, rows: 100})})
        .then(function (r) { return r.json(); }).then(function (o) {
            members = o.rows || [];
            document.getElementById('users').innerHTML = '<tr><th></th><th>登录名</th><th>姓名</th></tr>' + members.map(function (u, i) {
                return '<tr><td><input type="checkbox" id="u' + i + '"></td><td>' + u.loginName + '</td><td>' + u.name + '</td></tr>';
            }).join('');
        });
}
load();
</script>
</body>
</html>
