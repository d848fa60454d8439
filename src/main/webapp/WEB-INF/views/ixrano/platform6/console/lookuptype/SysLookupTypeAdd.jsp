<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>通用代码类型</title></head>
<body>
<h1>通用代码类型</h1>
<%@ include file="/WEB-INF/views/avicit/platform6/console/lookupgrid.jspf" %>
<form id="f" onsubmit="return save()">
  <input type="hidden" name="id" value="${sysLookupTypeDTO.id}">
  <p>代码 <input name="lookupType" value="${sysLookupTypeDTO.lookupType}"></p>
  <p>名称 <input name="lookupTypeName" value="${sysLookupTypeDTO.lookupTypeName}"></p>
  <p>有效标识 <input name="validFlag" value="${empty sysLookupTypeDTO ? '1' : sysLookupTypeDTO.validFlag}"></p>
  <p>使用修饰 <input name="usageModifier" value="${sysLookupTypeDTO.usageModifier}"></p>
  <p>描述 <input name="description" value="${sysLookupTypeDTO.description}"></p>
  <button>保存</button>
  <a href="${pageContext.request.contextPath}/platform/console/lookup/toSysLookupTypeManage">返回</a>
</form>
<script>
// Checks the code first; saves only when it is free (or unchanged).
function save() {
    var data = fields(document.getElementById('f'));
    send('console/lookup/operation/validateLookupType', {id: data.id, lookupCode: data.lookupType}, true).then(function (v) {
        if (!v.flag) {
            show({error: '代码已存在：' + data.lookupType});
            return;
        }
        send('console/lookup/operation/save', {data: JSON.stringify(data)}).then(function (d) {
            show(d);
            if (d.main_id) { document.getElementById('f').elements['id'].value = d.main_id; }
        });
    });
    return false;
}
</script>
</body>
</html>
