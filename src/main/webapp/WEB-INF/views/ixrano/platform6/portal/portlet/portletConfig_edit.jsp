<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>门户配置编辑</title></head>
<body>
<h1>门户配置编辑</h1>
<form id="f" onsubmit="save();return false">
    <input type="hidden" name="id" value="${id}">
    <input type="hidden" name="appId" value="${appId}">
    <input type="hidden" name="orgIdentity" value="${orgIdentity}">
    <p>名称：<input name="portleName" value="${portletName}"></p>
    <p>编码：<input name="portletCode" value="${portletCode}"></p>
    <p>排序：<input name="orderBy" value="${orderBy}"></p>
    <p>类型（1 角色，2 用户）：<input name="resourceType" value="${resourceType}"></p>
    <p>角色 id：<input id="ruleId" value="${ruleId}"> ${roleName}</p>
    <p>用户 id：<input id="userId" value="${userId}"> ${userName}</p>
    <p>默认（1 是，0 否）：<input name="isDefault" value="${isDefault}"></p>
    <p>备注：<input name="memo" value="${memo}"></p>
    <p>管理员：${isAdmin}</p>
    <p><button type="submit">保存</button> <span id="result"></span></p>
</form>
<script>
    function save() {
        var data = {};
        new FormData(document.getElementById('f')).forEach(function (v, k) { data[k] = v; });
        data.resourceId = document.getElementById(data.resourceType === '1' ? 'ruleId' : 'userId').value;
        fetch('toSavePortletConfig', {method: 'POST', body: new URLSearchParams({data: JSON.stringify(data)})})
            .then(function (r) { return r.text(); })
            .then(function (id) { document.getElementById('result').textContent = '已保存：' + id; });
    }
</script>
</body>
</html>
