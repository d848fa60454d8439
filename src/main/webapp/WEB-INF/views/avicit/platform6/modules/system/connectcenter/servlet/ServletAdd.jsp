<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="ixrano.platform6.api.connectcenter.ServletDTO" %>
<% ServletDTO dto = (ServletDTO) request.getAttribute("servletDTO"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Servlet连接</title></head>
<body>
<h1>Servlet连接</h1>
<form id="form">
    <input type="hidden" name="id" value="${servletDTO.id}">
    <p>名称 <input name="name"></p>
    <p>地址 <input name="url" size="60"> 方法 <select name="method"><option>GET</option><option>POST</option></select></p>
    <p>参数 <input name="paramN1"> = <input name="paramV1"></p>
    <p>参数 <input name="paramN2"> = <input name="paramV2"></p>
    <button type="submit">保存</button>
    <button type="button" id="test">测试</button>
    <button type="button" id="delete">删除</button>
</form>
<h2>WSDL</h2>
<p>WSDL地址 <input id="wsdlurl" size="60"> 接口 <input id="wsinterface">
    <button type="button" id="methods">解析方法</button></p>
<p>SOAP版本 <select id="soapVersion"><option>1.1</option><option>1.2</option></select> 方法 <input id="wsMethod">
    <button type="button" id="params">解析参数</button>
    <button type="button" id="connection">测试连接</button></p>
<pre id="out"></pre>
<script>
var base = '/platform/servlet/servletController/operation/';
var form = document.getElementById('form');
var saved = <%= dto == null || dto.getConnectInfo() == null ? "{}" : new String(dto.getConnectInfo(), "UTF-8") %>;
for (var key in saved) {
    if (key !== 'id' && form.elements[key]) form.elements[key].value = key === 'name' ? decodeURIComponent(saved[key]) : saved[key];
}
function show(r) { r.text().then(function (t) { document.getElementById('out').textContent = t; }); }
function formData() {
    var data = Object.fromEntries(new FormData(form));
    data.name = encodeURIComponent(data.name);
    return data;
}
function value(id) { return document.getElementById(id).value; }
form.onsubmit = function (e) {
    e.preventDefault();
    var body = new URLSearchParams({formDataJson: JSON.stringify(formData())});
    if (form.elements.id.value) {
        fetch(base + 'saveEdit', {method: 'POST', body: body}).then(show);
    } else {
        body.append('classId', '${param.classId}');
        fetch(base + 'save', {method: 'POST', body: body}).then(show);
    }
};
document.getElementById('test').onclick = function () {
    var json = encodeURIComponent(JSON.stringify(Object.fromEntries(new FormData(form))));
    fetch(base + 'testServlet', {method: 'POST', body: new URLSearchParams({formDataJson: json})}).then(show);
};
document.getElementById('delete').onclick = function () {
    fetch(base + 'delete', {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify([form.elements.id.value])}).then(show);
};
document.getElementById('methods').onclick = function () {
    fetch(base + 'resolveWsdlMethod?' + new URLSearchParams({wsdlurl: value('wsdlurl'), wsinterface: value('wsinterface')})).then(show);
};
document.getElementById('params').onclick = function () {
    fetch(base + 'resolveWsdlParam?' + new URLSearchParams({soapVersion: value('soapVersion'), wsdlurl: value('wsdlurl'), wsMethod: value('wsMethod')})).then(show);
};
document.getElementById('connection').onclick = function () {
    fetch(base + 'testConnection?' + new URLSearchParams({id: form.elements.id.value})).then(show);
};
</script>
</body>
</html>
