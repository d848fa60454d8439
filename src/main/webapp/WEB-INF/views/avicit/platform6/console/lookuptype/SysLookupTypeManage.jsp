<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>通用代码管理</title></head>
<body>
<h1>通用代码管理</h1>
<%@ include file="/WEB-INF/views/avicit/platform6/console/lookupgrid.jspf" %>
<script>
var url = '${url}', surl = '${surl}', type = null, sort = {sidx: '', sord: ''};
function loadTypes() {
    var q = {page: document.getElementById('page').value, rows: 10, sidx: sort.sidx, sord: sort.sord},
        kw = document.getElementById('keyWord').value;
    if (kw) { q.keyWord = JSON.stringify({lookupType: kw, lookupTypeName: kw}); }
    send(url + 'getSysLookupTypesByPage', q).then(function (d) {
        document.getElementById('total').textContent = d.records + ' / ' + d.total;
        grid('types', d.rows, ['lookupType', 'lookupTypeName', 'validFlag', 'usageModifier', 'description'],
            function (r) { type = r; loadCodes(); },
            function (c) { sort = {sidx: c, sord: sort.sidx === c && sort.sord === 'asc' ? 'desc' : 'asc'}; loadTypes(); });
    });
}
function editType(id) { location.href = base + url + (id ? 'Edit/' + id : 'Add/null'); }
function deleteTypes() { send(url + 'delete', picked('types'), true).then(function (d) { show(d); loadTypes(); }); }
function exportTypes() { location.href = base + url + 'export?ids=' + encodeURIComponent(JSON.stringify(picked('types'))); }
function loadCodes() {
    document.getElementById('typeName').textContent = type.lookupType + ' ' + type.lookupTypeName;
    var kw = document.getElementById('codeKeyWord').value, q = {pid: type.id, page: 1, rows: 100};
    if (kw) { q.keyWord = JSON.stringify({lookupCode: kw, lookupName: kw}); }
    send(surl + 'getSysLookup', q).then(function (d) {
        var t = document.getElementById('codes');
        t.innerHTML = '<tr><th></th><th>lookupCode</th><th>lookupName</th><th>validFlag</th><th>description</th><th></th></tr>';
        (d.rows || []).forEach(addCode);
    });
}
// One editable row per code; a row without id is a new code.
function addCode(r) {
    var tr = document.getElementById('codes').insertRow(-1), cb = document.createElement('input');
    cb.type = 'checkbox';
    cb.value = r.id || '';
    tr.insertCell(-1).appendChild(cb);
    ['lookupCode', 'lookupName', 'validFlag', 'description'].forEach(function (c) {
        var i = document.createElement('input');
        i.name = c;
        i.value = r[c] == null ? '' : r[c];
        tr.insertCell(-1).appendChild(i);
    });
    if (r.id) {
        var a = document.createElement('a');
        a.href = base + url + 'chooseLanguage/2/' + r.id;
        a.textContent = '翻译';
        tr.insertCell(-1).appendChild(a);
    }
}
function saveCodes() {
    var rows = Array.prototype.slice.call(document.getElementById('codes').rows, 1).map(function (tr) {
        var o = {id: tr.querySelector('input[type=checkbox]').value};
        tr.querySelectorAll('input[name]').forEach(function (i) { o[i.name] = i.value; });
        return o;
    });
    send(surl + 'save', {data: JSON.stringify(rows), typeid: type.id}).then(function (d) { show(d); loadCodes(); });
}
function deleteCodes() { send(surl + 'delete', picked('codes').filter(Boolean), true).then(function (d) { show(d); loadCodes(); }); }
window.onload = loadTypes;
</script>
<p>
  <input id="keyWord" placeholder="代码或名称"> 第<input id="page" value="1" size="3">页
  <button onclick="loadTypes()">查询</button> 记录/页数：<span id="total"></span>
</p>
<p>
  <button onclick="editType()">添加</button>
  <button onclick="editType(picked('types')[0])">编辑</button>
  <button onclick="deleteTypes()">删除</button>
  <button onclick="exportTypes()">导出</button>
  <a href="${pageContext.request.contextPath}/platform/${url}importManage">导入</a>
  <button onclick="location.href = base + url + 'chooseLanguage/1/' + picked('types')[0]">翻译</button>
</p>
<table id="types" border="1"></table>
<h2>代码：<span id="typeName"></span></h2>
<p>
  <input id="codeKeyWord" placeholder="代码或名称"> <button onclick="loadCodes()">查询</button>
  <button onclick="addCode({})">添加行</button>
  <button onclick="saveCodes()">保存</button>
  <button onclick="deleteCodes()">删除</button>
</p>
<table id="codes" border="1"></table>
</body>
</html>
