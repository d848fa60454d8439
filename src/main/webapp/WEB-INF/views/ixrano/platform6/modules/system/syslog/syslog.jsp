<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>系统日志</title></head>
<body>
<h1>系统日志</h1>
<p>${m ? '应用id' : ''} <input id="appId" type="${m ? 'text' : 'hidden'}" value="${d}" onchange="init()">
    日志表 <select id="logTable" onchange="count(); load(1)"><option value="-1">当前日志</option></select>
    类型 <select id="syslogType"><option value="">全部</option></select>
    用户 <input id="syslogUsernameZh" size="10"> 标题 <input id="title" size="10"> 内容 <input id="content" size="10">
    <button onclick="load(1)">查询</button></p>
<p id="count"></p>
<table border="1" id="rows"></table>
<p><button onclick="load(page - 1)">上一页</button> 第 <span id="page"></span> 页 <button onclick="load(page + 1)">下一页</button>
    <button onclick="archive()">归档</button></p>
<form method="post" action="${pageContext.request.contextPath}/platform/syslog/exportClient" onsubmit="this.dataGridFields.value = JSON.stringify(columns); this.datas.value = JSON.stringify(rows);">
    <input type="hidden" name="dataGridFields"><input type="hidden" name="datas"><input type="hidden" name="fileName" value="系统日志">
    <button>导出当前页</button></form>
<form method="post" action="${pageContext.request.contextPath}/platform/syslog/exportServer"
      onsubmit="this.dataGridFields.value = JSON.stringify(columns); this.appid.value = val('appId'); this.logTable.value = val('logTable'); this.total.value = total;">
    <input type="hidden" name="dataGridFields"><input type="hidden" name="appid"><input type="hidden" name="logTable"><input type="hidden" name="total">
    <input type="hidden" name="fileName" value="系统日志"><button>导出全部</button></form>
<p id="msg"></p>
<script>
var base = '${pageContext.request.contextPath}/platform/syslog/', rows = [], page = 1, total = 0, size = 20;
var columns = [{name: 'syslogTime', label: '时间'}, {name: 'syslogType', label: '类型'}, {name: 'syslogUsernameZh', label: '用户'},
    {name: 'syslogIp', label: 'IP'}, {name: 'title', label: '标题'}, {name: 'content', label: '内容'}, {name: 'sysApplicationId', label: '应用'}];
function val(id) { return document.getElementById(id).value; }
function json(url, params) {
    return fetch(base + url, {method: 'POST', body: new URLSearchParams(params || {})}).then(function (r) { return r.json(); });
}
function init() {
    json('initSysLogType/' + val('appId')).then(function (types) {
        document.getElementById('syslogType').innerHTML = '<option value="">全部</option>'
            + types.map(function (t) { return '<option value="' + t.lookupCode + '">' + t.lookupName + '</option>'; }).join('');
    });
    json('getSysLogArchived', {appId: val('appId')}).then(function (o) {
        document.getElementById('logTable').innerHTML = o.json.length ? o.json.map(function (a) {
            return '<option value="' + a.archiveTableName + '"' + (a.archiveTableName === '-1' ? ' selected' : '') + '>' + a.archiveName + '</option>';
        }).join('') : '<option value="-1">当前日志</option>';
        count();
        load(1);
    });
}
function count() {
    json('sysLogCount', {appId: val('appId'), logTable: val('logTable')}).then(function (o) {
        document.getElementById('count').textContent = '当前日志共 ' + o.total + ' 条' + (o.threshold ? '，归档阈值 ' + o.threshold + ' 条'
            + (o.total > o.threshold ? '，请归档' : '') : '');
    });
}
function load(p) {
    if (p < 1) { return; }
    var param = {};
    ['syslogType', 'syslogUsernameZh', 'title', 'content'].forEach(function (f) { if (val(f)) { param[f] = val(f); } });
    json('getSysLogDataByPage/' + val('appId') + '/' + val('logTable'), {page: p, rows: size, param: JSON.stringify(param)}).then(function (o) {
        page = p;
        total = o.total;
        rows = o.rows;
        document.getElementById('page').textContent = p + ' / ' + Math.max(1, Math.ceil(total / size));
        document.getElementById('rows').innerHTML = '<tr>' + columns.map(function (c) { return '<th>' + c.label + '</th>'; }).join('') + '</tr>'
            + rows.map(function (r) {
                return '<tr>' + columns.map(function (c) {
                    return '<td>' + (c.name === 'syslogTime' ? new Date(r[c.name]).toLocaleString() : (r[c.name] || '')) + '</td>';
                }).join('') + '</tr>';
            }).join('');
    });
}
function archive() {
    json('archiveLog/' + val('appId')).then(function (o) { document.getElementById('msg').textContent = JSON.stringify(o); init(); });
}
init();
</script>
</body>
</html>
