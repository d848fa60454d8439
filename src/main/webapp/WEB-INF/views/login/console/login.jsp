<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>平台管理控制台 - 登录</title></head>
<body>
<h1>平台管理控制台</h1>
<p>${sessionScope.exception_msg_}</p>
<form id="loginForm" method="post" action="${baseurl}/platform/admin/login">
    <p>用户名 <input name="username_" autofocus></p>
    <p>密码 <input type="password" id="password"></p>
    <input type="hidden" name="password_">
    <c:if test="${sanYuanEnable}"><p><label><input type="checkbox" name="sanyuanLog" value="1"> 三员登录</label></p></c:if>
    <p><button type="submit">登录</button></p>
</form>
<script>
    // the password travels AES-CBC encrypted (key and IV "PLACEHOLDERKEY16"), Base64, as AesEncryptUtil.aesDecrypt expects
    document.getElementById('loginForm').onsubmit = function (event) {
        event.preventDefault();
        var form = this, key = new TextEncoder().encode('PLACEHOLDERKEY16');
        crypto.subtle.importKey('raw', key, 'AES-CBC', false, ['encrypt']).then(function (k) {
            return crypto.subtle.encrypt({name: 'AES-CBC', iv: key}, k, new TextEncoder().encode(document.getElementById('password').value));
        }).then(function (cipher) {
            form.password_.value = btoa(String.fromCharCode.apply(null, new Uint8Array(cipher)));
            form.submit();
        });
    };
</script>
</body>
</html>
