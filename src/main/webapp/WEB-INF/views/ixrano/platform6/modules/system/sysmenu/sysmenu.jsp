<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>菜单初始化</title></head>
<body>
<h1>菜单初始化</h1>
<p>该应用还没有治理后台菜单，需要先初始化菜单。</p>
<p>初始化地址：${url}</p>
</body>
</html>
