<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="dept" value="${empty consoleDept ? consoleorg : consoleDept}"/>
<!DOCTYPE html>
<html>
<head><title>${empty dept ? '新增部门' : '编辑部门'}</title></head>
<body>
<h1>${empty dept ? '新增部门' : '编辑部门'}</h1>
<p>上级：${empty dept ? parentDeptName : dept.parentDeptName}</p>
<form id="dept" onsubmit="save(); return false;">
    <input type="hidden" name="id" value="${empty dept ? id : dept.id}">
    <input type="hidden" name="parentDeptId" value="${dept.parentDeptId}">
    <p>编码 <input name="deptCode" value="${dept.deptCode}"> 名称 <input name="deptName" value="${dept.deptName}">
        简称 <input name="deptAlias" value="${dept.deptAlias}"> 类型 <input name="deptType" value="${dept.deptType}"></p>
    <p>电话 <input name="tel" value="${dept.tel}"> 邮箱 <input name="email" value="${dept.email}"> 排序 <input name="orderBy" value="${dept.orderBy}">
        有效 <select name="validFlag"><option value="1">有效</option><option value="0" ${dept.validFlag == '0' ? 'selected' : ''}>无效</option></select></p>
    <button>保存</button>
</form>
<p id="msg"></p>
<script>
function save() {
    var data = {}, seg = location.pathname.split('/');
    Array.prototype.forEach.call(document.getElementById('dept').elements, function (e) { if (e.name && e.value) { data[e.name] = e.value; } });
    var params = new URLSearchParams({data: JSON.stringify(data), type: '${empty dept ? 'Add' : 'Edit'}',
        parentDeptId: seg[seg.length - 2], parentType: seg[seg.length - 1]});
    fetch('${pageContext.request.contextPath}/platform/console/dept/operation/save', {method: 'POST', body: params})
        .then(function (r) { return r.json(); })
        .then(function (o) { document.getElementById('msg').textContent = o.flag + (o.error ? '：' + o.error : ''); });
}
</script>
</body>
</html>
