<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>新增连接类型</title></head>
<body>
<h1>新增连接类型</h1>
<form id="form">
    <p>名称 <input name="name"></p>
    <p>编码 <input name="code"></p>
    <p>上级ID <input name="parentId" value="${empty param.parentId ? '-1' : param.parentId}"></p>
    <button type="submit">保存</button>
</form>
<pre id="out"></pre>
<script>
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    var data = JSON.stringify(Object.fromEntries(new FormData(this)));
    fetch('/platform/connectcenter/connectCenterController/subAddConnectType', {method: 'POST', body: new URLSearchParams({formDataJson: data})})
        .then(function (r) { return r.text(); }).then(function (t) { document.getElementById('out').textContent = t; });
};
</script>
</body>
</html>
