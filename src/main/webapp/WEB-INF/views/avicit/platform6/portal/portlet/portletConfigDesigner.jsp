<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>门户配置设计</title></head>
<body>
<h1>门户配置设计：${portletName}</h1>
<p>类型 ${resourceType}，组织 ${orgId}，门户 ${isPortal}</p>
<p>名称：<input id="portletName" value="${portletName}"> 排序：<input id="orderBy" value="${orderBy}"></p>
<h2>布局</h2>
<textarea id="content" rows="10" cols="100"></textarea>
<p>
    <button onclick="save()">保存布局</button>
    <button onclick="setDefault()" ${disabled}>设为默认</button>
    <button onclick="restore()" style="${isRestDefault ? '' : 'display:none'}">恢复默认</button>
    <span id="result"></span>
</p>
<h2>门户小页（删除：${isDisplayDelete}）</h2>
<div id="portlets">${portletComponetContent}</div>
<script>
    var id = '${id}';
    function done(text) { document.getElementById('result').textContent = text; }
    function val(name) { return document.getElementById(name).value; }
    fetch('toGetPortalConfigDesignContent?id=' + id).then(function (r) { return r.text(); })
        .then(function (html) { document.getElementById('content').value = html; });
    function save() {
        fetch('toSavePortalConfigDesignContent', {method: 'POST', body: new URLSearchParams({
            id: id, content: val('content'), portletName: val('portletName'), orderBy: val('orderBy')})}).then(function () { done('已保存'); });
    }
    function setDefault() {
        fetch('toSetDefaultPortletConfig', {method: 'POST', body: new URLSearchParams({id: id, content: val('content')})})
            .then(function () { done('已设为默认'); });
    }
    function restore() {
        fetch('toRestDefaultPortletConfig?id=' + id).then(function (r) { return r.json(); })
            .then(function (res) { done('已恢复为 ' + res.portletName); id = res.id; });
    }
</script>
</body>
</html>
