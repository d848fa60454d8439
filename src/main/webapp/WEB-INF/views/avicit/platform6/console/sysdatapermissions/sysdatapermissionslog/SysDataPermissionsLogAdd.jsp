<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<!DOCTYPE html>
<html>
<head><title>${empty sysDataPermissionsLogDTO ? '添加' : '编辑'}数据权限日志</title></head>
<body>
<h1>${empty sysDataPermissionsLogDTO ? '添加' : '编辑'}数据权限日志</h1>
<form method="post" action="${pageContext.request.contextPath}/platform/platform6/msystem/sysdatapermissions/sysdatapermissionslog/operation/save"
      onsubmit="var f = this; f.data.value = JSON.stringify({id: f.id.value, executor: f.executor.value, executeTime: f.executeTime.value || null, content: f.content.value});">
    <input type="hidden" name="data"><input type="hidden" name="id" value="${sysDataPermissionsLogDTO.id}">
    <p>执行人（用户id） <input name="executor" value="${sysDataPermissionsLogDTO.executor}">
        执行时间（yyyy-MM-dd） <input name="executeTime" value="<fmt:formatDate value="${sysDataPermissionsLogDTO.executeTime}" pattern="yyyy-MM-dd"/>"></p>
    <p>执行内容 <input name="content" size="60" value="${sysDataPermissionsLogDTO.content}"></p>
    <button>保存</button>
</form>
</body>
</html>
