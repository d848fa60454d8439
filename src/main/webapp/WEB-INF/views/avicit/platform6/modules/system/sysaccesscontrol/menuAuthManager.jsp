<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>菜单授权管理</title></head>
<body>
<h1>菜单授权管理</h1>
<p>该应用还没有治理后台菜单，无法授权。</p>
</body>
</html>
