<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>通用代码层级结点</title></head>
<body>
<h1>通用代码层级结点</h1>
<%@ include file="/WEB-INF/views/avicit/platform6/console/lookupgrid.jspf" %>
<%-- Add: id is the node the new one goes under. Edit: the node itself. --%>
<form id="f" onsubmit="return save()">
  <input type="hidden" name="id" value="${empty sysLookupHiberarchyDTO ? '' : sysLookupHiberarchyDTO.id}">
  <input type="hidden" name="parentId" value="${empty sysLookupHiberarchyDTO ? id : sysLookupHiberarchyDTO.parentId}">
  <input type="hidden" name="sysApplicationId" value="${sysLookupHiberarchyDTO.sysApplicationId}">
  <input type="hidden" name="sysLanguageCode" value="${sysLookupHiberarchyDTO.sysLanguageCode}">
  <p>通用代码类型 <input name="lookupType" value="${sysLookupHiberarchyDTO.lookupType}"></p>
  <p>键 <input name="typeKey" value="${sysLookupHiberarchyDTO.typeKey}"></p>
  <p>值 <input name="typeValue" value="${sysLookupHiberarchyDTO.typeValue}"></p>
  <button>保存</button>
  <a href="${pageContext.request.contextPath}/platform/console/LookupHiberarchy/toLookupHiberarchyManage">返回</a>
</form>
<script>
function save() {
    send('console/LookupHiberarchy/operation/save', fields(document.getElementById('f')), true).then(function (d) {
        if (d.typeKeyExist) {
            show({error: '同级已有此键：' + d.typeKeyExist});
            return;
        }
        show(d);
        if (d.type === '1') { document.getElementById('f').elements['id'].value = d.data.id; }
    });
    return false;
}
</script>
</body>
</html>
