<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>系统参数配置</title></head>
<body>
<h1>系统参数配置</h1>
<%@ include file="/WEB-INF/views/avicit/platform6/console/lookupgrid.jspf" %>
<script>
var url = '${url}', surl = '${surl}', option = null, sort = {sidx: '', sord: ''};
function loadOptions() {
    var q = {page: document.getElementById('page').value, rows: 10, sidx: sort.sidx, sord: sort.sord},
        kw = document.getElementById('keyWord').value;
    if (kw) { q.keyWord = JSON.stringify({profileOptionCode: kw, profileOptionName: kw}); }
    send(url + 'getSysProfileOptionsByPage', q).then(function (d) {
        document.getElementById('total').textContent = d.records + ' / ' + d.total;
        grid('options', d.rows, ['profileOptionCode', 'profileOptionName', 'validFlag', 'ynMultiValue', 'usageModifier',
            'sysApplicationId', 'description'],
            function (r) { option = r; loadValues(); },
            function (c) { sort = {sidx: c, sord: sort.sidx === c && sort.sord === 'asc' ? 'desc' : 'asc'}; loadOptions(); });
    });
}
function deleteOptions() { send(url + 'delete', picked('options'), true).then(function (d) { show(d); loadOptions(); }); }
function exportOptions() {
    var f = document.getElementById('export');
    f.ids.value = JSON.stringify(picked('options'));
    f.submit();
}
function loadValues() {
    document.getElementById('optionName').textContent = option.profileOptionCode + ' ' + option.profileOptionName;
    send(surl + 'getSysProfileOptionValue', {pid: option.id, page: 1, rows: 100}).then(function (d) {
        grid('values', d.rows, ['profileLevelCode', 'levelValue', 'profileValue']);
    });
}
function deleteValues() { send(surl + 'delete', picked('values'), true).then(function (d) { show(d); loadValues(); }); }
window.onload = loadOptions;
</script>
<form id="export" method="post" action="${pageContext.request.contextPath}/platform/${url}export"><input type="hidden" name="ids"></form>
<p>
  <input id="keyWord" placeholder="代码或名称"> 第<input id="page" value="1" size="3">页
  <button onclick="loadOptions()">查询</button> 记录/页数：<span id="total"></span>
</p>
<p>
  <button onclick="location.href = base + url + 'Add/null'">添加</button>
  <button onclick="location.href = base + url + 'Edit/' + picked('options')[0]">编辑</button>
  <button onclick="deleteOptions()">删除</button>
  <button onclick="exportOptions()">导出</button>
  <a href="${pageContext.request.contextPath}/platform/${url}importManage">导入</a>
</p>
<table id="options" border="1"></table>
<h2>配置值：<span id="optionName"></span></h2>
<p>
  <button onclick="location.href = base + surl + 'Add/' + option.id">添加</button>
  <button onclick="location.href = base + surl + 'Edit/' + picked('values')[0]">编辑</button>
  <button onclick="deleteValues()">删除</button>
</p>
<table id="values" border="1"></table>
</body>
</html>
