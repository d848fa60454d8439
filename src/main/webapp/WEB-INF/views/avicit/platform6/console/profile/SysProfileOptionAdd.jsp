<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.Collection, ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo, ixrano.platform6.api.application.dto.SysApplication" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>系统参数</title></head>
<body>
<h1>系统参数</h1>
<%@ include file="/WEB-INF/views/avicit/platform6/console/lookupgrid.jspf" %>
<form id="f" onsubmit="return save()">
  <input type="hidden" name="id" value="${empty sysProfileOptionDTO ? '' : sysProfileOptionDTO.id}">
  <p>代码 <input name="profileOptionCode" value="${sysProfileOptionDTO.profileOptionCode}"></p>
  <p>名称 <input name="profileOptionName" value="${sysProfileOptionDTO.profileOptionName}"></p>
  <p>有效 <select name="validFlag"><option value="1">有效</option><option value="0"
      ${sysProfileOptionDTO.validFlag == '0' ? 'selected' : ''}>无效</option></select></p>
  <p>多值 <input name="ynMultiValue" list="mulValue" value="${sysProfileOptionDTO.ynMultiValue}"><datalist id="mulValue">
<% for (SysLookupSimpleVo vo : (Collection<SysLookupSimpleVo>) request.getAttribute("mulValue")) { %>
    <option value="<%= vo.getLookupCode() %>"><%= vo.getLookupName() %></option>
<% } %>
  </datalist></p>
  <p>使用修饰 <input name="usageModifier" value="${sysProfileOptionDTO.usageModifier}"></p>
  <p>应用 <select name="sysApplicationId">
<% for (SysApplication app : (Collection<SysApplication>) request.getAttribute("appsList")) { %>
    <option value="<%= app.getId() %>"><%= app.getApplicationName() %></option>
<% } %>
  </select></p>
  <p>描述 <input name="description" value="${sysProfileOptionDTO.description}"></p>
  <button>保存</button>
  <a href="${pageContext.request.contextPath}/platform/console/profile/toProfileManage">返回</a>
</form>
<script>
var f = document.getElementById('f');
f.sysApplicationId.value = '${sysProfileOptionDTO.sysApplicationId}' || f.sysApplicationId.value;
// Checks the code first; saves only when no other option has it.
function save() {
    var data = fields(f);
    send('console/profile/operation/validateCode', {filecode: data.profileOptionCode, id: data.id}).then(function (v) {
        if (v.flag !== 'success') {
            show({error: '代码已存在：' + data.profileOptionCode});
            return;
        }
        send('console/profile/operation/save', {data: JSON.stringify(data)}).then(function (d) {
            show(d);
            if (d.main_id) { f.elements['id'].value = d.main_id; }
        });
    });
    return false;
}
</script>
</body>
</html>
