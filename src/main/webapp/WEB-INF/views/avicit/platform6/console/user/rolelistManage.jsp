<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>用户角色</title></head>
<body>
<h1>用户角色</h1>
<p>用户：${id}</p>
<table border="1" id="rows"></table>
<p><button onclick="remove()">移除选中角色</button></p>
<p>添加角色 <select id="roles" multiple></select> <button onclick="add()">添加</button></p>
<p id="msg"></p>
<script>
var ctx = '${pageContext.request.contextPath}/platform/console/', base = ctx + 'user/', userId = '${id}', rows = [];
function show(o) { document.getElementById('msg').textContent = JSON.stringify(o); }
function post(path, params) { return fetch(base + path, {method: 'POST', body: new URLSearchParams(params)}).then(function (r) { return r.json(); }); }
function load() {
    post('getMapUserRole', {id: userId}).then(function (o) {
        rows = o.rows || [];
        var html = '<tr><th></th><th>角色</th><th>有效</th><th>组织</th><th>部门</th></tr>';
        rows.forEach(function (r, i) {
            html += '<tr><td><input type="checkbox" id="c' + i + '"></td><td>' + r.roleName + '</td><td>' + r.validFlag
                + '</td><td>' + r.orgIdentity + '</td><td>' + r.sysDeptName + '</td></tr>';
        });
        document.getElementById('rows').innerHTML = html;
    });
}
function add() {
    var ids = Array.prototype.filter.call(document.getElementById('roles').options, function (o) { return o.selected; })
        .map(function (o) { return o.value; });
    post('saveMapRole', {userId: userId, data: ids.join(',')}).then(function (o) { show(o); load(); });
}
function remove() {
    var ids = rows.filter(function (r, i) { return document.getElementById('c' + i).checked; }).map(function (r) { return r.sysRoleId; });
    fetch(base + 'deleteMapRole?userId=' + encodeURIComponent(userId), {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(ids)})
        .then(function (r) { return r.json(); }).then(function (o) { show(o); load(); });
}
fetch(ctx + 'role/operation/getSysRolesByPage?page=1&rows=100').then(function (r) { return r.json(); }).then(function (o) {
    document.getElementById('roles').innerHTML = (o.rows || []).map(function (r) { return '<option value="' + r.id + '">' + r.roleName + '</option>'; }).join('');
});
load();
</script>
</body>
</html>
