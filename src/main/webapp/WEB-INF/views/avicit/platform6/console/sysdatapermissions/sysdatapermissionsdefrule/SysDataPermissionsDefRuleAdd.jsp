<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>${empty sysDataPermissionsDefRuleDTO ? '添加' : '编辑'}数据权限规则</title></head>
<body>
<h1>${empty sysDataPermissionsDefRuleDTO ? '添加' : '编辑'}数据权限规则</h1>
<form method="post" action="${pageContext.request.contextPath}/platform/platform6/msystem/sysdatapermissions/sysdatapermissionsdefrule/sysDataPermissionsDefRuleController/operation/save"
      onsubmit="var f = this; f.data.value = JSON.stringify({id: f.id.value, ruleName: f.ruleName.value, matchSymbol: f.matchSymbol.value, state: f.state.value});">
    <input type="hidden" name="data"><input type="hidden" name="id" value="${sysDataPermissionsDefRuleDTO.id}">
    <p>规则名称 <input name="ruleName" value="${sysDataPermissionsDefRuleDTO.ruleName}"></p>
    <p>匹配符 <select name="matchSymbol"><option value="0">或</option><option value="1" ${sysDataPermissionsDefRuleDTO.matchSymbol == '1' ? 'selected' : ''}>且</option></select>
        状态 <select name="state"><option value="0">启用</option><option value="1" ${sysDataPermissionsDefRuleDTO.state == '1' ? 'selected' : ''}>停用</option></select></p>
    <button>保存</button>
</form>
</body>
</html>
