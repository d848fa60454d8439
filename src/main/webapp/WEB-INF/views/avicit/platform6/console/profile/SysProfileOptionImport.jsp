<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>导入系统参数</title></head>
<body>
<h1>导入系统参数</h1>
<%@ include file="/WEB-INF/views/avicit/platform6/console/lookupgrid.jspf" %>
<form id="f" onsubmit="return upload(this)">
  <input type="file" name="profileFile" accept=".xml">
  <button>导入</button>
  <a href="${pageContext.request.contextPath}/platform/console/profile/toProfileManage">返回</a>
</form>
<script>
function upload(f) {
    fetch(base + '${url}import', {method: 'POST', body: new FormData(f)}).then(function (r) { return r.json(); }).then(show);
    return false;
}
</script>
</body>
</html>
