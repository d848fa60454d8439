<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>统一授权管理</title></head>
<body>
<h1>统一授权管理</h1>
<p>应用：${appId} <button id="btnRefresh" data-perm="刷新权限缓存" onclick="refresh()">刷新权限缓存</button></p>
<h2>授权对象</h2>
<p>
    <select id="kind" onchange="grantees()">
        <option value="R">角色</option><option value="U">用户</option><option value="P">岗位</option>
        <option value="G">群组</option><option value="D">部门</option>
    </select>
    <input id="keyWord"> <button onclick="grantees()">查询</button>
</p>
<table id="granteeGrid" data-perm-grid="授权对象" border="1"><tbody id="grantees"></tbody></table>
<div id="depts"></div>
<h2>菜单 <span id="grantee"></span></h2>
<p>
    <button id="btnAllow" data-perm="允许" onclick="grant('M', 'allow')">允许</button>
    <button id="btnAllowCur" data-perm="允许可见" onclick="grant('M', 'allowCur')">允许可见</button>
    <button id="btnDeny" data-perm="拒绝" onclick="grant('M', 'deny')">拒绝</button>
    <button id="btnRemove" data-perm="取消授权" onclick="grant('M', 'remove')">取消授权</button>
</p>
<div id="menus"></div>
<h2>页面组件 <span id="menu"></span></h2>
<p>
    <button onclick="reloadComp()">重新加载组件</button>
    <button onclick="grant('C', 'allow')">允许</button> <button onclick="grant('C', 'deny')">拒绝</button>
    <button onclick="grant('C', 'remove')">取消授权</button> <button onclick="deleteCom()">删除授权</button>
</p>
<table id="comGrid" data-perm-grid="页面组件" border="1"><thead><tr><th></th><th>编码</th><th>名称</th><th>授权</th></tr></thead><tbody id="coms"></tbody></table>
<script>
    var base = '${pageContext.request.contextPath}/platform/';
    var urls = {R: '${urlRole}/R/list?appId=${appId}&', U: '${urlUser}/U/list?', P: '${urlPost}/P/list?', G: '${urlGroup}/G/list?'};
    var names = {R: 'roleName', U: 'name', P: 'positionName', G: 'groupName'};
    var states = {'1': '允许', '0': '拒绝', '2': '允许可见'};
    // 授权地址：urlMenu-授权对象id/M|C/类型/...；用户类型写作 u（U 会与 {orgId}/{type}/U/list 冲突）
    var param = null, kind = null, menuId = null;
    function esc(s) { var d = document.createElement('div'); d.textContent = s == null ? '' : s; return d.innerHTML; }
    function json(u, form) {
        return fetch(base + u, form ? {method: 'POST', body: new URLSearchParams(form)} : {}).then(function (r) { return r.json(); });
    }
    function grantees() {
        var k = document.getElementById('kind').value, kw = document.getElementById('keyWord').value;
        document.getElementById('grantees').innerHTML = '';
        document.getElementById('depts').innerHTML = '';
        if (k === 'D') {
            json(kw ? '${urlDept}/D/search?v=' + encodeURIComponent(kw) : '${urlDept}/D/list').then(function (res) {
                document.getElementById('depts').innerHTML = deptTree(res.data || res);
            });
            return;
        }
        var q = {}; q[names[k]] = kw;
        json(urls[k] + 'page=1&rows=50&keyWord=' + encodeURIComponent(JSON.stringify(q))).then(function (res) {
            document.getElementById('grantees').innerHTML = res.rows.map(function (r) {
                return '<tr><td><a href="#" onclick="choose(\'' + k + '\',\'' + r.id + '\',this.textContent);return false">'
                    + esc(r[names[k]]) + '</a></td><td>' + esc(r.roleCode || r.loginName || r.positionCode || r.groupDesc) + '</td></tr>';
            }).join('');
        });
    }
    function deptTree(nodes) {
        return '<ul>' + (nodes || []).map(function (n) {
            return '<li>' + (n.type === 1 ? '<a href="#" onclick="choose(\'D\',\'' + n.id + '\',this.textContent);return false">' + esc(n.text) + '</a>' : esc(n.text))
                + (n.isParent && !n.children ? ' <a href="#" onclick="expandDept(this,\'' + n.id + '\',' + n.type + ');return false">展开</a>' : '')
                + '<div>' + (n.children ? deptTree(n.children) : '') + '</div></li>';
        }).join('') + '</ul>';
    }
    function expandDept(a, id, type) {
        json('${urlDept}/D/list?id=' + encodeURIComponent(id) + '&type=' + type).then(function (nodes) { a.parentNode.lastChild.innerHTML = deptTree(nodes); });
    }
    function choose(k, id, name) {
        kind = k === 'U' ? 'u' : k;
        param = '${urlMenu}-' + id;
        document.getElementById('grantee').textContent = '（' + name + '）';
        menus();
    }
    function menus() {
        json(param + '/M/' + kind + '/list').then(function (nodes) { document.getElementById('menus').innerHTML = menuTree(nodes); });
    }
    function menuTree(nodes) {
        return '<ul>' + (nodes || []).map(function (n) {
            return '<li><input type="checkbox" name="M" value="' + esc(n.id) + '"> ' + esc(n.text) + ' [' + (states[n.authState] || '未授权') + ']'
                + (n.isParent ? ' <a href="#" onclick="expandMenu(this,\'' + n.id + '\');return false">展开</a>' : '')
                + ' <a href="#" onclick="coms(\'' + n.id + '\');return false">组件</a><div></div></li>';
        }).join('') + '</ul>';
    }
    function expandMenu(a, id) {
        json(param + '/M/' + kind + '/list?id=' + encodeURIComponent(id)).then(function (nodes) { a.parentNode.lastChild.innerHTML = menuTree(nodes); });
    }
    function checked(name) {
        return Array.prototype.map.call(document.querySelectorAll('input[name=' + name + ']:checked'), function (c) { return c.value; });
    }
    function done(res) { alert(res.flag + ' ' + (res.msg || '')); }
    function grant(what, op) {
        json(param + '/' + what + '/' + kind + '/' + op, {data: JSON.stringify(checked(what))}).then(function (res) {
            done(res);
            what === 'M' ? menus() : coms(menuId);
        });
    }
    function coms(id) {
        menuId = id;
        document.getElementById('menu').textContent = '（' + id + '）';
        json(param + '/C/' + kind + '/list?menuid=' + encodeURIComponent(id)).then(function (rows) {
            document.getElementById('coms').innerHTML = rows.map(function (c) {
                return '<tr><td><input type="checkbox" name="C" value="' + esc(c.id) + '"><input type="checkbox" name="A" value="' + esc(c.authId) + '"></td><td>'
                    + esc(c.code) + '</td><td>' + esc(c.name) + '</td><td>' + (states[c.authState] || '未授权') + '</td></tr>';
            }).join('');
        });
    }
    function reloadComp() {
        json(param + '/C/' + kind + '/reloadComp?menuid=' + encodeURIComponent(menuId)).then(function (res) { done(res); coms(menuId); });
    }
    function deleteCom() {
        json(param + '/C/' + kind + '/delete', {data: JSON.stringify(checked('A'))}).then(function (res) { done(res); coms(menuId); });
    }
    function refresh() { json('${urlRole}/authRefresh').then(done); }
    grantees();
</script>
</body>
</html>
