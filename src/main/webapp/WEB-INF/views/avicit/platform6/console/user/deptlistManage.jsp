<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>用户部门岗位</title></head>
<body>
<h1>用户部门岗位</h1>
<p>用户：${id}</p>
<table border="1" id="rows"></table>
<p><button onclick="rows.push({id: '', isChiefDept: '0', isManager: '0'}); draw()">添加</button>
    <button onclick="save()">保存</button> <button onclick="remove()">删除</button></p>
<p id="msg"></p>
<script>
var base = '${pageContext.request.contextPath}/platform/console/user/', userId = '${id}', rows = [];
var fields = ['deptId', 'deptName', 'positionId', 'positionName', 'isChiefDept', 'isManager'];
function show(o) { document.getElementById('msg').textContent = JSON.stringify(o); }
function draw() {
    var html = '<tr><th></th>' + fields.map(function (f) { return '<th>' + f + '</th>'; }).join('') + '</tr>';
    rows.forEach(function (r, i) {
        html += '<tr><td><input type="checkbox" id="c' + i + '"></td>' + fields.map(function (f) {
            return '<td><input id="' + f + i + '" value="' + (r[f] == null ? '' : r[f]) + '"></td>';
        }).join('') + '</tr>';
    });
    document.getElementById('rows').innerHTML = html;
}
function load() {
    fetch(base + 'getMapDept?id=' + encodeURIComponent(userId)).then(function (r) { return r.json(); })
        .then(function (o) { rows = o.rows || []; draw(); });
}
function save() {
    var data = rows.map(function (r, i) {
        var row = {id: r.id};
        fields.forEach(function (f) { row[f] = document.getElementById(f + i).value; });
        return row;
    });
    fetch(base + 'saveMapDept', {method: 'POST', body: new URLSearchParams({userId: userId, data: JSON.stringify(data)})})
        .then(function (r) { return r.json(); }).then(function (o) { show(o); load(); });
}
function remove() {
    var ids = rows.filter(function (r, i) { return r.id && document.getElementById('c' + i).checked; }).map(function (r) { return r.id; });
    fetch(base + 'deleteMapDept', {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(ids)})
        .then(function (r) { return r.json(); }).then(function (o) { show(o); load(); });
}
load();
</script>
</body>
</html>
