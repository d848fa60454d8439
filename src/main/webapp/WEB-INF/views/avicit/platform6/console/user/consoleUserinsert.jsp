<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>${empty consoleUser ? '新增用户' : '编辑用户'}</title></head>
<body>
<h1>${empty consoleUser ? '新增用户' : '编辑用户'}</h1>
<form id="user" onsubmit="save(); return false;">
    <input type="hidden" name="id" value="${userId}">
    <p>登录名 <input name="loginName" value="${consoleUser.loginName}"> 编号 <input name="no" value="${consoleUser.no}"> 姓名 <input name="name" value="${consoleUser.name}"></p>
    <p>性别 <select name="sex"><option value="1">男</option><option value="2" ${consoleUser.sex == '2' ? 'selected' : ''}>女</option></select>
        状态 <select name="status"><option value="1">有效</option><option value="0" ${consoleUser.status == '0' ? 'selected' : ''}>无效</option></select>
        密级 <input name="secretLevel" value="${consoleUser.secretLevel}">
        用户类型 <select name="consoleType"><option value="0">后台用户</option><option value="1" ${consoleUser.consoleType == '1' ? 'selected' : ''}>前台用户</option></select></p>
    <p>管理员标识 <select name="isManager"><option value=""></option>
        <c:forEach items="${isManager}" var="m"><option value="${m.lookupCode}" ${m.lookupCode == consoleUser.isManager ? 'selected' : ''}>${m.lookupName}</option></c:forEach></select>
        语言 <select name="languageCode">
        <c:forEach items="${language}" var="l"><option value="${l.languageCode}" ${l.languageCode == deflanguageCode ? 'selected' : ''}>${l.languageName}</option></c:forEach></select></p>
    <p>部门 ${deptCode} <input type="hidden" name="deptId" value="${deptId}"></p>
    <p>照片大小上限 ${maxSize} KB；管理员：${isAdmin}；三员模式：${issanyuan ? '是' : '否'}</p>
    <button>保存</button>
</form>
<p id="msg"></p>
<script>
function save() {
    var data = {};
    Array.prototype.forEach.call(document.getElementById('user').elements, function (e) { if (e.name && e.value) { data[e.name] = e.value; } });
    var params = new URLSearchParams({type: '${empty consoleUser ? 'insert' : 'edit'}', data: JSON.stringify(data)});
    fetch('${pageContext.request.contextPath}/platform/console/user/operation/save', {method: 'POST', body: params})
        .then(function (r) { return r.json(); })
        .then(function (o) { document.getElementById('msg').textContent = o.flag + (o.error ? '：' + o.error : ''); });
}
</script>
</body>
</html>
