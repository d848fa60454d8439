<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>表关联管理</title></head>
<body>
<h1>表关联管理</h1>
<p>关键字 <input id="keyWord"> <button onclick="load()">查询</button>（点列标题排序）</p>
<table border="1" id="rows"></table>
<p><button onclick="rows.push({pream1: '0', pream2: '0', pream9: '0', pream10: '0', pream11: '0'}); draw()">添加</button>
    <button onclick="save()">保存</button> <button onclick="remove()">删除选中</button></p>
<p>类型：1角色 2部门 3群组 4岗位 5用户 6组织；pream1、pream2、pream9、pream10、pream11 为标志（0否 1是）；pream6 部门id、pream7 用户id，多个以;分隔</p>
<p id="msg"></p>
<script>
var ctx = '${pageContext.request.contextPath}/', base = ctx + '${url}', rows = [], sidx = '', sord = '';
var columns = ['tableId', 'type', 'typeId', 'pream1', 'pream2', 'pream3', 'pream4', 'pream5', 'pream6', 'pream7', 'pream8', 'pream9', 'pream10', 'pream11'];
function val(id) { return document.getElementById(id).value; }
function show(o) { document.getElementById('msg').textContent = JSON.stringify(o); }
function sort(c) { sord = sidx === c && sord === 'asc' ? 'desc' : 'asc'; sidx = c; load(); }
function draw() {
    document.getElementById('rows').innerHTML = '<tr><th></th>' + columns.map(function (c) { return '<th onclick="sort(\'' + c + '\')">' + c + '</th>'; }).join('')
        + '<th>部门</th><th>用户</th><th></th></tr>' + rows.map(function (r, i) {
        return '<tr><td><input type="checkbox" id="c' + i + '"></td>' + columns.map(function (c) {
            return '<td><input size="8" id="' + c + i + '" value="' + (r[c] || '') + '"></td>';
        }).join('') + '<td>' + (r.pream6Alias || '') + '</td><td>' + (r.pream7Alias || '') + '</td><td>'
            + (r.tableId ? '<a href="' + ctx + 'platform/rowdataauthorization/sysDbRelationshipController/toSysDbRelationDetail/' + encodeURIComponent(r.tableId) + '">详情</a>' : '') + '</td></tr>';
    }).join('');
}
function load() {
    var params = {page: 1, rows: 100, sidx: sidx, sord: sord};
    if (val('keyWord')) {
        var k = {};
        columns.forEach(function (c) { k[c] = val('keyWord'); });
        params.keyWord = JSON.stringify(k);
    }
    fetch(base + 'getSysDbRelationshipsByPage', {method: 'POST', body: new URLSearchParams(params)})
        .then(function (r) { return r.json(); }).then(function (o) { if (o.flag) { show(o); } rows = o.rows || []; draw(); });
}
function save() {
    var data = rows.map(function (r, i) {
        var row = {id: r.id};
        columns.forEach(function (c) { row[c] = val(c + i); });
        return row;
    });
    fetch(base + 'save', {method: 'POST', body: new URLSearchParams({data: JSON.stringify(data)})})
        .then(function (r) { return r.json(); }).then(function (o) { show(o); load(); });
}
function remove() {
    var ids = rows.filter(function (r, i) { return r.id && document.getElementById('c' + i).checked; }).map(function (r) { return r.id; });
    fetch(base + 'delete', {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(ids)})
        .then(function (r) { return r.json(); }).then(function (o) { show(o); load(); });
}
load();
</script>
</body>
</html>
