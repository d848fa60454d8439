<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>用户组织密级</title></head>
<body>
<h1>用户组织密级</h1>
<p>用户：${id}</p>
<table border="1" id="rows"></table>
<p><button onclick="rows.push({id: ''}); draw()">添加</button> <button onclick="save()">保存</button> <button onclick="remove()">删除</button></p>
<p id="msg"></p>
<script>
var base = '${pageContext.request.contextPath}/platform/console/user/', userId = '${id}', rows = [];
var orgs = ${multiOrgList}, levels = ${secretList};
function show(o) { document.getElementById('msg').textContent = JSON.stringify(o); }
function select(id, map, value) {
    return '<select id="' + id + '">' + Object.keys(map).map(function (k) {
        return '<option value="' + k + '"' + (k === value ? ' selected' : '') + '>' + map[k] + '</option>';
    }).join('') + '</select>';
}
function draw() {
    var html = '<tr><th></th><th>组织</th><th>密级</th></tr>';
    rows.forEach(function (r, i) {
        html += '<tr><td><input type="checkbox" id="c' + i + '"></td><td>' + select('o' + i, orgs, r.orgId)
            + '</td><td>' + select('s' + i, levels, r.secretLevel) + '</td></tr>';
    });
    document.getElementById('rows').innerHTML = html;
}
function load() {
    fetch(base + 'getUserOrgSecret?id=' + encodeURIComponent(userId)).then(function (r) { return r.json(); })
        .then(function (o) { rows = o.rows || []; draw(); });
}
function save() {
    var data = rows.map(function (r, i) { return {id: r.id, orgId: document.getElementById('o' + i).value, secretLevel: document.getElementById('s' + i).value}; });
    fetch(base + 'saveUserOrgSecret', {method: 'POST', body: new URLSearchParams({userId: userId, data: JSON.stringify(data)})})
        .then(function (r) { return r.json(); }).then(function (o) { show(o); load(); });
}
function remove() {
    var ids = rows.filter(function (r, i) { return r.id && document.getElementById('c' + i).checked; }).map(function (r) { return r.id; });
    fetch(base + 'deleteUserOrgSecret', {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(ids)})
        .then(function (r) { return r.json(); }).then(function (o) { show(o); load(); });
}
load();
</script>
</body>
</html>
