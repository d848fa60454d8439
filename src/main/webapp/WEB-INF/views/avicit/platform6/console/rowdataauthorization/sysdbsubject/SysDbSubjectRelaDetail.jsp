<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>表关联详情</title></head>
<body>
<h1>表关联详情：<span id="table"></span></h1>
<table border="1" id="rows"></table>
<p id="msg"></p>
<script>
var tableId = '${tableId}';
var columns = ['type', 'typeId', 'pream1', 'pream2', 'pream3', 'pream4', 'pream5', 'pream6', 'pream7', 'pream8', 'pream9', 'pream10', 'pream11'];
document.getElementById('table').textContent = tableId;
fetch('${pageContext.request.contextPath}/${url}getSysDbRelationshipsByTableList?tableId=' + encodeURIComponent(tableId))
    .then(function (r) { return r.json(); }).then(function (o) {
        document.getElementById('msg').textContent = '共 ' + o.records + ' 条';
        document.getElementById('rows').innerHTML = '<tr>' + columns.map(function (c) { return '<th>' + c + '</th>'; }).join('') + '</tr>'
            + o.rows.map(function (r) { return '<tr>' + columns.map(function (c) { return '<td>' + (r[c] || '') + '</td>'; }).join('') + '</tr>'; }).join('');
    });
</script>
</body>
</html>
