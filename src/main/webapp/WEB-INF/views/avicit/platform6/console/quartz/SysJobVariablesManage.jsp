<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>任务参数</title></head>
<body>
<h1>任务参数</h1>
<form id="search">任务ID <input name="pid"> <button>查询</button> (空则列出全部)</form>
<table id="grid" border="1">
    <thead><tr><th></th><th>名称</th><th>值</th><th>数据类型</th><th>类型名称</th></tr></thead>
    <tbody></tbody>
</table>
<p id="info"></p>
<button id="add">新增行</button> <button id="save">保存</button> <button id="del">删除选中</button>
<p id="msg"></p>
<script>
var url = '/${url}';
var search = document.getElementById('search'), rows = document.getElementById('grid').tBodies[0];
var msg = document.getElementById('msg');
function call(op, body, type) {
    return fetch(url + op, {method: 'POST', headers: {'Content-Type': type}, body: body}).then(function (r) { return r.json(); });
}
function load() {
    var q = new URLSearchParams({page: 1, rows: 100, sidx: 'name', sord: 'asc', pid: search.elements.pid.value});
    call('getSysJobVariablessByPage', q, 'application/x-www-form-urlencoded').then(function (d) {
        rows.innerHTML = '';
        (d.rows || []).forEach(addRow);
        document.getElementById('info').textContent = '共 ' + d.records + ' 条';
    });
}
function addRow(v) {
    var tr = rows.insertRow();
    tr.innerHTML = '<td><input type="checkbox"></td><td><input name="name"></td><td><input name="value"></td>'
        + '<td><select name="dataType"><option>String</option><option>Integer</option><option>Date</option>'
        + '<option>Long</option><option>Float</option></select></td><td></td>';
    tr.row = v;
    tr.cells[1].firstChild.value = v.name || '';
    tr.cells[2].firstChild.value = v.value || '';
    tr.cells[3].firstChild.value = v.dataType || 'String';
    tr.cells[4].textContent = v.dataTypeName || '';
}
search.onsubmit = function () { load(); return false; };
document.getElementById('add').onclick = function () { addRow({masterId: search.elements.pid.value}); };
document.getElementById('save').onclick = function () {
    var data = Array.prototype.map.call(rows.rows, function (tr) {
        return {id: tr.row.id || '', masterId: tr.row.masterId, name: tr.cells[1].firstChild.value,
            value: tr.cells[2].firstChild.value, dataType: tr.cells[3].firstChild.value};
    });
    call('save', new URLSearchParams({data: JSON.stringify(data)}), 'application/x-www-form-urlencoded').then(function (r) {
        msg.textContent = r.flag + (r.msg ? ': ' + r.msg : '');
        load();
    });
};
document.getElementById('del').onclick = function () {
    var ids = Array.prototype.filter.call(rows.rows, function (tr) { return tr.cells[0].firstChild.checked && tr.row.id; })
        .map(function (tr) { return tr.row.id; });
    call('delete', JSON.stringify(ids), 'application/json').then(function (r) {
        msg.textContent = r.flag + (r.error ? ': ' + r.error : '');
        load();
    });
};
load();
</script>
</body>
</html>
