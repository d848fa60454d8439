<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>多语言</title></head>
<body>
<h1>多语言：${display}</h1>
<%@ include file="/WEB-INF/views/avicit/platform6/console/lookupgrid.jspf" %>
<table id="langs" border="1">
  <tr><th>语言</th><th>${display}</th><th>描述</th></tr>
</table>
<button onclick="save()">保存</button>
<a href="${pageContext.request.contextPath}/platform/console/lookup/toSysLookupTypeManage">返回</a>
<script>
var url = '${url}', col = '${name}', rows = [];
// One row per system language: the name and description are editable, the rest travels back unchanged.
send(url + 'getAllLanguage', {}).then(function (d) {
    rows = d.rows;
    rows.forEach(function (r) {
        var tr = document.getElementById('langs').insertRow(-1);
        tr.insertCell(-1).textContent = r.sysLanguageName + ' (' + r.sysLanguageCode + ')';
        [col, 'description'].forEach(function (c) {
            var i = document.createElement('input');
            i.value = r[c];
            i.onchange = function () { r[c] = i.value; };
            tr.insertCell(-1).appendChild(i);
        });
    });
});
function save() {
    send(url + 'save', {datas: JSON.stringify(rows)}).then(show);
}
</script>
</body>
</html>
