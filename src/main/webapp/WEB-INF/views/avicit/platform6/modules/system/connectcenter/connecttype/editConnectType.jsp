<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑连接类型</title></head>
<body>
<h1>编辑连接类型</h1>
<form id="form">
    <input type="hidden" name="id" value="${connectType.id}">
    <p>名称 <input name="name" value="${connectType.name}"></p>
    <p>编码 <input name="code" value="${connectType.code}"></p>
    <p>上级ID <input name="parentId" value="${connectType.parentId}"></p>
    <button type="submit">保存</button>
    <button type="button" id="delete">删除</button>
</form>
<pre id="out"></pre>
<script>
var base = '/platform/connectcenter/connectCenterController/';
function show(r) { r.text().then(function (t) { document.getElementById('out').textContent = t; }); }
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    var data = JSON.stringify(Object.fromEntries(new FormData(this)));
    fetch(base + 'subEditConnectType', {method: 'POST', body: new URLSearchParams({formDataJson: data})}).then(show);
};
document.getElementById('delete').onclick = function () {
    fetch(base + 'deleteConnectType', {method: 'POST', body: new URLSearchParams({id: '${connectType.id}'})}).then(show);
};
</script>
</body>
</html>
