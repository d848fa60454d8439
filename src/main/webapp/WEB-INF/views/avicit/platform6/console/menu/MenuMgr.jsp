<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>菜单维护</title></head>
<body>
<h1>菜单维护</h1>
<p>
    <input id="searchText"> <button onclick="search()">查询</button>
    <button onclick="load()">全部</button>
    <button onclick="del()">删除选中</button>
    <button onclick="exp()">导出选中</button>
</p>
<div id="tree"></div>
<h2>下级菜单</h2>
<table border="1"><thead><tr><th>名称</th><th>地址</th><th>排序</th></tr></thead><tbody id="list"></tbody></table>
<script>
    var base = '${pageContext.request.contextPath}/platform/';
    var url = base + '${url}';
    function esc(s) { var d = document.createElement('div'); d.textContent = s == null ? '' : s; return d.innerHTML; }
    function ul(nodes) {
        var h = '<ul>';
        (nodes || []).forEach(function (n) {
            h += '<li><input type="checkbox" value="' + esc(n.id) + '"> ' + esc(n.text)
                + ' <a href="#" onclick="expand(this,\'' + n.id + '\');return false">展开</a>'
                + ' <a href="#" onclick="list(\'' + n.id + '\');return false">下级</a>'
                + ' <a href="' + url + '/' + n.id + '/null">新增下级</a>'
                + (n.id === '-1' ? '' : ' <a href="' + url + '/' + n._parentId + '/' + n.id + '">编辑</a>'
                + ' <a href="' + url + '/importManage?currentNodeId=' + n.id + '">导入到此</a>'
                + ' <a href="' + base + 'console/menu/portal/mappMenuLink?toMenuId=' + n.id + '">挂载门户菜单</a>')
                + '<div>' + ul(n.children) + '</div></li>';
        });
        return h + '</ul>';
    }
    function show(nodes) {
        document.getElementById('tree').innerHTML = '<p><a href="' + url + '/-1/null">新增顶层菜单</a></p>' + ul(nodes);
    }
    function load() { fetch(url + '/2/tree').then(function (r) { return r.json(); }).then(show); }
    function expand(a, id) {
        fetch(url + '/1/tree?id=' + encodeURIComponent(id)).then(function (r) { return r.json(); })
            .then(function (nodes) { a.parentNode.lastChild.innerHTML = ul(nodes); });
    }
    function search() {
        fetch(url + '/search?search_text=' + encodeURIComponent(document.getElementById('searchText').value))
            .then(function (r) { return r.json(); }).then(show);
    }
    function list(pid) {
        fetch(url + '/list?pid=' + encodeURIComponent(pid)).then(function (r) { return r.json(); }).then(function (res) {
            document.getElementById('list').innerHTML = (res.data || []).map(function (m) {
                return '<tr><td>' + esc(m.menuName) + '</td><td>' + esc(m.menuUrl) + '</td><td>' + esc(m.menuOrder) + '</td></tr>';
            }).join('');
        });
    }
    function checked() {
        return Array.prototype.map.call(document.querySelectorAll('#tree input:checked'), function (c) { return c.value; });
    }
    function del() {
        fetch(url + '/delete', {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(checked())})
            .then(function (r) { return r.json(); }).then(function (res) { alert(res.flag + ' ' + (res.msg || '')); load(); });
    }
    function exp() { location.href = url + '/export?ids=' + encodeURIComponent(JSON.stringify(checked())); }
    load();
</script>
</body>
</html>
