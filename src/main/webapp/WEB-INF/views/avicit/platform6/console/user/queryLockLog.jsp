<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>用户锁定日志</title></head>
<body>
<h1>用户锁定日志</h1>
<p>用户：${username}，锁定次数：${lockSize}</p>
<table border="1" id="rows"></table>
<script>
<%-- the given url (${url}) is served by nothing: the log comes from console/user/{id}/getUserLockLog --%>
fetch('${pageContext.request.contextPath}/platform/console/user/${id}/getUserLockLog', {method: 'POST', body: new URLSearchParams({page: 1, rows: 20})})
    .then(function (r) { return r.json(); }).then(function (o) {
        document.getElementById('rows').innerHTML = '<tr><th>用户</th><th>锁定时间</th><th>IP</th></tr>' + o.rows.map(function (r) {
            return '<tr><td>' + r.username + '</td><td>' + r.lockTime + '</td><td>' + r.ip + '</td></tr>';
        }).join('');
    });
</script>
</body>
</html>
