<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>任务运行历史</title></head>
<body>
<h1>任务运行历史</h1>
<form id="search">任务ID <input name="jobId" value="${jobId}"> <button>查询</button> (空则列出全部)</form>
<p><a id="add" target="_blank">新增</a> <button id="del">删除选中</button></p>
<table id="grid" border="1">
    <thead><tr><th></th><th>任务ID</th><th>运行时间</th><th>结果</th><th></th></tr></thead>
    <tbody></tbody>
</table>
<p id="info"></p>
<p id="msg"></p>
<script>
var url = '/platform/${url}';
var search = document.getElementById('search'), rows = document.getElementById('grid').tBodies[0];
function esc(s) { return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;'); }
function load() {
    var jobId = search.elements.jobId.value;
    document.getElementById('add').href = url + 'Add/null?jobId=' + encodeURIComponent(jobId);
    fetch(url + 'getSysJobHistorysByPage?' + new URLSearchParams({page: 1, rows: 100, jobId: jobId}))
        .then(function (r) { return r.json(); }).then(function (d) {
        rows.innerHTML = '';
        (d.rows || []).forEach(function (r) {
            var tr = rows.insertRow();
            tr.id = r.id;
            tr.innerHTML = '<td><input type="checkbox"></td><td>' + esc(r.jobId) + '</td><td>'
                + (r.startTime ? new Date(r.startTime).toLocaleString() : '') + '</td><td>' + esc(r.result)
                + '</td><td><a target="_blank" href="' + url + 'Edit/' + r.id + '">修改</a></td>';
        });
        document.getElementById('info').textContent = '共 ' + d.records + ' 条';
    });
}
search.onsubmit = function () { load(); return false; };
document.getElementById('del').onclick = function () {
    var ids = Array.prototype.filter.call(rows.rows, function (tr) { return tr.cells[0].firstChild.checked; })
        .map(function (tr) { return tr.id; });
    fetch(url + 'delete', {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(ids)})
        .then(function (r) { return r.json(); }).then(function (r) {
        document.getElementById('msg').textContent = r.flag + (r.error ? ': ' + r.error : '');
        load();
    });
};
load();
</script>
</body>
</html>
