<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>任务日历</title></head>
<body>
<h1>任务日历</h1>
<form id="search">日历名称 <input name="calendarName"> <label><input type="checkbox" name="loose">模糊查询</label>
    <button>查询</button></form>
<p><a target="_blank" href="/${url}Add/null">新增日历</a> <button id="del">删除选中</button></p>
<table id="grid" border="1">
    <thead><tr><th></th><th>日历名称</th><th>创建人</th><th>创建时间</th><th>修改人</th><th>修改时间</th><th></th></tr></thead>
    <tbody></tbody>
</table>
<h2>排除日期 <span id="current"></span></h2>
<p><a id="addDate" target="_blank">新增日期</a> <button id="delDate">删除选中</button></p>
<table id="dates" border="1">
    <thead><tr><th></th><th>排除日期</th><th></th></tr></thead>
    <tbody></tbody>
</table>
<p id="msg"></p>
<script>
var url = '/${url}', surl = '/${surl}', pid = '';
var search = document.getElementById('search'), msg = document.getElementById('msg');
function call(path, body, type) {
    return fetch(path, {method: 'POST', headers: {'Content-Type': type}, body: body}).then(function (r) { return r.json(); });
}
function day(t) { return t ? new Date(t).toLocaleString() : ''; }
function fill(table, rows, cells) {
    var body = document.getElementById(table).tBodies[0];
    body.innerHTML = '';
    rows.forEach(function (r) {
        var tr = body.insertRow();
        tr.id = r.id;
        tr.insertCell().innerHTML = '<input type="checkbox">';
        cells(r).forEach(function (c) { tr.insertCell().innerHTML = c; });
    });
}
function checked(table) {
    return Array.prototype.filter.call(document.getElementById(table).tBodies[0].rows,
        function (tr) { return tr.cells[0].firstChild.checked; }).map(function (tr) { return tr.id; });
}
function esc(s) { return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;'); }
function load() {
    var q = {page: 1, rows: 100, sidx: 'calendarName', sord: 'asc'};
    var p = search.elements.calendarName.value ? JSON.stringify({calendarName: search.elements.calendarName.value}) : '';
    q[search.elements.loose.checked ? 'keyWord' : 'param'] = p;
    call(url + 'getSysJobCalendarsByPage', new URLSearchParams(q), 'application/x-www-form-urlencoded').then(function (d) {
        fill('grid', d.rows || [], function (r) {
            return [esc(r.calendarName), esc(r.createUser), day(r.createDate), esc(r.updateUser), day(r.updateDate),
                '<a target="_blank" href="' + url + 'Edit/' + r.id + '">修改</a> <a href="#" onclick="loadDates(\''
                + r.id + '\', this);return false">排除日期</a>'];
        });
    });
}
function loadDates(id, a) {
    if (id) {
        pid = id;
        document.getElementById('current').textContent = a.parentNode.parentNode.cells[1].textContent;
        document.getElementById('addDate').href = surl + 'Add/' + id;
    }
    call(surl + 'getSysJobCalendarDate', new URLSearchParams({page: 1, rows: 100, pid: pid}),
        'application/x-www-form-urlencoded').then(function (d) {
        fill('dates', d.rows || [], function (r) {
            return [new Date(r.excludeDate).toLocaleDateString(), '<a target="_blank" href="' + surl + 'Edit/' + r.id + '">修改</a>'];
        });
    });
}
function del(path, table, then) {
    call(path, JSON.stringify(checked(table)), 'application/json').then(function (r) {
        msg.textContent = r.flag + (r.error ? ': ' + r.error : '');
        then();
    });
}
search.onsubmit = function () { load(); return false; };
document.getElementById('del').onclick = function () { del(url + 'delete', 'grid', load); };
document.getElementById('delDate').onclick = function () { del(surl + 'delete', 'dates', loadDates); };
load();
</script>
</body>
</html>
