<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>REST资源</title></head>
<body>
<h1>REST资源</h1>
<form id="form">
    <input type="hidden" name="id" value="${resteasyResourcesDTO.id}">
    <p>名称 <input name="name" value="${resteasyResourcesDTO.name}"></p>
    <p>所属系统 <input name="systemId" value="${resteasyResourcesDTO.systemId}" readonly></p>
    <p>所属组织 <input name="orgId" value="${resteasyResourcesDTO.orgId}" readonly></p>
    <button type="submit">保存</button>
</form>
<pre id="out"></pre>
<script>
document.getElementById('form').onsubmit = function (e) {
    e.preventDefault();
    var data = JSON.stringify(Object.fromEntries(new FormData(this)));
    fetch('/platform/platform6/newrestmanage/controller/ResteasyResourcesController/operation/save', {method: 'POST', body: new URLSearchParams({data: data})})
        .then(function (r) { return r.text(); }).then(function (t) { document.getElementById('out').textContent = t; });
};
</script>
</body>
</html>
