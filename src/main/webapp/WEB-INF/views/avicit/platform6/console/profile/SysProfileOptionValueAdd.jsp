<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>配置值</title></head>
<body>
<h1>配置值</h1>
<%@ include file="/WEB-INF/views/avicit/platform6/console/lookupgrid.jspf" %>
<%-- Add: pid is the option. Edit: sysProfileOptionValueDTO is the value. --%>
<form id="f" onsubmit="return save()">
  <input type="hidden" name="id" value="${empty sysProfileOptionValueDTO ? '' : sysProfileOptionValueDTO.id}">
  <input type="hidden" name="sysProfileOptionsId"
      value="${empty sysProfileOptionValueDTO ? pid : sysProfileOptionValueDTO.sysProfileOptionsId}">
  <p>层级 <select name="profileLevelCode" onchange="levels()">
    <option value="1">地点</option><option value="2">应用</option><option value="3">角色</option>
    <option value="4">用户</option><option value="5">部门</option>
  </select></p>
  <p>层级值 <select id="pick" onchange="f.levelValue.value = this.value"></select>
    <input name="levelValue" value="${sysProfileOptionValueDTO.levelValue}"> ${sysProfileOptionValueDTO.levelValueAlias}</p>
  <p>配置值 <input name="profileValue" value="${sysProfileOptionValueDTO.profileValue}"></p>
  <button>保存</button>
  <a href="${pageContext.request.contextPath}/platform/console/profile/toProfileManage">返回</a>
</form>
<script>
var f = document.getElementById('f');
f.profileLevelCode.value = '${sysProfileOptionValueDTO.profileLevelCode}' || '1';
// Site and application levels pick from the lists; role, user and department take the id typed in.
function levels() {
    var pick = document.getElementById('pick'), list = {'1': 'getSiteList', '2': 'getApplist'}[f.profileLevelCode.value];
    pick.innerHTML = '';
    if (!list) { return; }
    send('console/profile/operation/sub/' + list, {}).then(function (l) {
        l.forEach(function (o) { pick.add(new Option(o.name || o.applicationName, o.id)); });
        if (!f.levelValue.value || f.profileLevelCode.value === '1') { f.levelValue.value = pick.value; }
        pick.value = f.levelValue.value;
    });
}
levels();
function save() {
    send('console/profile/operation/sub/save', {data: JSON.stringify(fields(f))}).then(function (d) {
        show(d);
        if (d.main_id) { f.elements['id'].value = d.main_id; }
    });
    return false;
}
</script>
</body>
</html>
