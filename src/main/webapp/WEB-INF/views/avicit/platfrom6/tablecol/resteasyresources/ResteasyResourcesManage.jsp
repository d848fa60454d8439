<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>REST资源管理</title></head>
<body>
<h1>REST资源管理</h1>
<p>节点ID <input id="node"> <button type="button" id="judge">选择节点</button> <span id="flag"></span>
    <a id="add" hidden>新增</a></p>
<p>名称 <input id="name"> 系统名称 <input id="systemName"> <button type="button" id="search">查询</button>
    <button type="button" id="delete">删除选中</button></p>
<table border="1"><thead><tr><th></th><th>名称</th><th>系统</th><th>ID</th></tr></thead><tbody id="rows"></tbody></table>
<pre id="out"></pre>
<script>
var url = '/${url}';
var systemId = '';
function out(t) { document.getElementById('out').textContent = t; }
function value(id) { return document.getElementById(id).value; }
document.getElementById('judge').onclick = function () {
    var node = value('node');
    fetch(url + 'judge', {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(node)})
        .then(function (r) { return r.json(); }).then(function (m) {
            document.getElementById('flag').textContent = m.flag;
            systemId = m.flag === 'system' ? node : '';
            var add = document.getElementById('add');
            add.hidden = !systemId;
            add.href = url + 'Add/null/' + systemId;
            list();
        });
};
function list() {
    var q = {page: 1, rows: 50, sidx: 'name', sord: 'asc', systemId: systemId};
    if (value('systemName')) {
        q.keyWord = JSON.stringify({systemId: value('systemName'), name: value('name') || null});
    } else if (value('name')) {
        q.param = JSON.stringify({name: value('name')});
    }
    fetch(url + 'getResteasyResourcessByPage', {method: 'POST', body: new URLSearchParams(q)})
        .then(function (r) { return r.json(); }).then(function (m) {
            var html = '';
            (m.rows || []).forEach(function (row) {
                html += '<tr><td><input type="checkbox" value="' + row.id + '"></td><td><a href="' + url + 'Edit/' + row.id + '/'
                    + row.systemId + '">' + row.name + '</a></td><td>' + row.systemId + '</td><td>' + row.id + '</td></tr>';
            });
            document.getElementById('rows').innerHTML = html;
            out('共 ' + (m.records || 0) + ' 条');
        });
}
document.getElementById('search').onclick = list;
document.getElementById('delete').onclick = function () {
    var ids = Array.from(document.querySelectorAll('#rows input:checked')).map(function (c) { return c.value; });
    fetch(url + 'delete', {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(ids)})
        .then(function (r) { return r.text(); }).then(function (t) { out(t); list(); });
};
list();
</script>
</body>
</html>
