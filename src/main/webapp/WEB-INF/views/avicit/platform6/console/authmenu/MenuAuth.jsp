<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>菜单授权管理</title></head>
<body>
<h1>菜单授权管理</h1>
<p>应用：${appId} 组织：${orgId}</p>
<p><input id="searchText"> <button onclick="search()">查询菜单</button> <button onclick="load()">全部</button></p>
<div id="tree"></div>
<h2>已授权 <span id="menu"></span></h2>
<p>
    <select id="kind"><option value="R">角色</option><option value="D">部门</option><option value="P">岗位</option>
        <option value="G">群组</option><option value="U">用户</option></select>
    <input id="keyWord"> <button onclick="grants()">查看</button>
    <button onclick="op('allow')">允许</button> <button onclick="op('deny')">拒绝</button> <button onclick="op('del')">删除</button>
</p>
<table id="grantGrid" data-perm-grid="已授权对象" border="1"><thead><tr><th></th><th>名称</th><th>说明</th><th>状态</th></tr></thead><tbody id="grants"></tbody></table>
<h2>添加授权</h2>
<p><input id="candidateKey"> <button onclick="candidates()">查找</button> <button onclick="add()">授权选中</button></p>
<ul id="candidates"></ul>
<script>
    var base = '${pageContext.request.contextPath}/platform/';
    var url = '${url}';
    var auth = 'console/auth/${orgId}';
    var states = {'1': '允许', '0': '拒绝', '2': '允许可见'};
    var menuId = null;
    function esc(s) { var d = document.createElement('div'); d.textContent = s == null ? '' : s; return d.innerHTML; }
    function json(u, form) {
        return fetch(base + u, form ? {method: 'POST', body: new URLSearchParams(form)} : {}).then(function (r) { return r.json(); });
    }
    function ul(nodes) {
        return '<ul>' + (nodes || []).map(function (n) {
            return '<li><a href="#" onclick="choose(\'' + n.id + '\', this.textContent);return false">' + esc(n.text) + '</a>'
                + (n.isParent && !n.children ? ' <a href="#" onclick="expand(this,\'' + n.id + '\');return false">展开</a>' : '')
                + '<div>' + ul(n.children) + '</div></li>';
        }).join('') + '</ul>';
    }
    function load() { json(url + '/2/tree').then(function (nodes) { document.getElementById('tree').innerHTML = ul(nodes); }); }
    function expand(a, id) { json(url + '/1/tree?id=' + encodeURIComponent(id)).then(function (nodes) { a.parentNode.lastChild.innerHTML = ul(nodes); }); }
    function search() {
        json(url + '/search?search_text=' + encodeURIComponent(document.getElementById('searchText').value))
            .then(function (nodes) { document.getElementById('tree').innerHTML = ul(nodes); });
    }
    function choose(id, name) { menuId = id; document.getElementById('menu').textContent = '（' + name + '）'; grants(); }
    function kind() { return document.getElementById('kind').value; }
    function grants() {
        json(url + '/' + kind() + '/list?menuId=' + encodeURIComponent(menuId) + '&keyWord=' + encodeURIComponent(document.getElementById('keyWord').value))
            .then(function (rows) {
                document.getElementById('grants').innerHTML = rows.map(function (r) {
                    return '<tr><td><input type="checkbox" name="grant" value="' + esc(r.id) + '"></td><td>' + esc(r.name) + '</td><td>'
                        + esc(r.desc || r.code || r.loginName) + '</td><td>' + (states[r.state] || '') + '</td></tr>';
                }).join('');
            });
    }
    function checked(name) {
        return Array.prototype.map.call(document.querySelectorAll('input[name=' + name + ']:checked'), function (c) { return c.value; });
    }
    function op(name) {
        json(url + '/' + name, {data: JSON.stringify(checked('grant'))}).then(function (res) { alert(res.flag + ' ' + (res.msg || '')); grants(); });
    }
    function candidates() {
        var k = kind(), kw = document.getElementById('candidateKey').value;
        var names = {R: 'roleName', U: 'name', P: 'positionName', G: 'groupName'};
        var lists = {R: '/R/list?appId=${appId}&', U: '/${utype}/U/list?', P: '/P/list?', G: '/G/list?'};
        var show = function (rows) {
            document.getElementById('candidates').innerHTML = rows.map(function (r) {
                return '<li><input type="checkbox" name="candidate" value="' + esc(r.id) + '"> ' + esc(r.name || r[names[k]] || r.text) + '</li>';
            }).join('');
        };
        if (k === 'D') {
            json(auth + '/D/search?v=' + encodeURIComponent(kw)).then(function (res) {
                var depts = [];
                (function walk(nodes) { (nodes || []).forEach(function (n) { if (n.type === 1) { depts.push(n); } walk(n.children); }); })(res.data);
                show(depts);
            });
        } else {
            var q = {}; q[names[k]] = kw;
            json(auth + lists[k] + 'page=1&rows=50&keyWord=' + encodeURIComponent(JSON.stringify(q))).then(function (res) { show(res.rows); });
        }
    }
    function add() {
        json(url + '/allow/add', {data: JSON.stringify(checked('candidate')), menuId: menuId, type: kind()})
            .then(function (res) { alert(res.flag + ' ' + (res.msg || '')); grants(); });
    }
    load();
</script>
</body>
</html>
