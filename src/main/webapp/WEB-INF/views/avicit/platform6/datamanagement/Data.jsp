<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据管理</title></head>
<body>
<h1>数据管理</h1>
<p>应用：${appId} 组织：${orgId}</p>
<p><input id="searchText"> <button onclick="search()">查询菜单</button> <button onclick="load()">全部</button></p>
<div id="tree"></div>
<h2>数据权限资源 <span id="menu"></span></h2>
<p><input id="param"> <button onclick="resources()">查询</button> <button onclick="refresh()">扫描页面</button>
    <button onclick="del()">删除选中</button></p>
<table id="resourceGrid" data-perm-grid="数据权限资源" border="1"><thead><tr><th></th><th>表格</th><th>名称</th><th>菜单</th><th>前提SQL</th><th>密级</th></tr></thead><tbody id="resources"></tbody></table>
<h2>编辑资源 <span id="resource"></span></h2>
<form id="edit" onsubmit="save();return false">
    <p>前提SQL <input name="presql" size="60"> <button type="button" onclick="check()">校验</button>
        <label><input type="checkbox" name="secret"> 涉密</label></p>
    <table border="1"><thead><tr><th>类型</th><th>用户</th><th>部门</th><th>角色</th><th>群组</th><th>岗位</th><th>前提SQL</th></tr></thead>
        <tbody id="access"></tbody></table>
    <p><button type="button" onclick="addAccess({})">添加规则</button> <button type="submit">保存</button></p>
</form>
<script>
    var base = '${pageContext.request.contextPath}/platform/';
    var url = '${url}';
    var menuId = null, current = null;
    var fields = ['accessUser', 'accessDept', 'accessRole', 'accessGroup', 'accessPosition', 'presql'];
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
    function choose(id, name) { menuId = id; document.getElementById('menu').textContent = '（' + name + '）'; resources(); }
    var rows = [];
    function resources() {
        json('PermissionTreeController/listResource?menuId=' + encodeURIComponent(menuId) + '&param=' + encodeURIComponent(document.getElementById('param').value))
            .then(function (res) {
                if (res.msg || res.error) { alert(res.msg || res.error); }
                rows = res.rows || [];
                document.getElementById('resources').innerHTML = rows.map(function (r, i) {
                    return '<tr><td><input type="checkbox" name="res" value="' + esc(r.id) + '"> <a href="#" onclick="edit(' + i + ');return false">编辑</a></td><td>'
                        + esc(r.datagrid) + '</td><td>' + esc(r.name) + '</td><td>' + esc(r.menuname) + '</td><td>' + esc(r.sql) + '</td><td>' + esc(r.isSecret) + '</td></tr>';
                }).join('');
            });
    }
    function refresh() { json('PermissionTreeController/refreshResource?id=' + encodeURIComponent(menuId)).then(function (res) { alert(res.flag + ' ' + (res.msg || res.error || '')); resources(); }); }
    function del() {
        var ids = Array.prototype.map.call(document.querySelectorAll('input[name=res]:checked'), function (c) { return c.value; }).join(',');
        json('PermissionResourceController/deleteResource', {ids: ids}).then(function (res) { alert(res.flag || res.error); resources(); });
    }
    function edit(i) {
        current = rows[i];
        document.getElementById('resource').textContent = '（' + current.datagrid + '）';
        var form = document.getElementById('edit');
        form.presql.value = current.sql || '';
        form.secret.checked = current.isSecret === '1';
        document.getElementById('access').innerHTML = '';
        json('PermissionTreeController/listAccess?menuId=' + encodeURIComponent(current.id)).then(function (res) {
            if (res.msg || res.error) { alert(res.msg || res.error); }
            (res.rows || []).forEach(addAccess);
        });
    }
    function addAccess(a) {
        var tr = document.createElement('tr');
        tr.innerHTML = '<td><select name="type"><option value="0">个人</option><option value="1">部门领导</option><option value="2">跨部门领导</option><option value="3">全局</option></select></td>'
            + fields.map(function (f) {
                var name = a[f + 'Name'] ? ' title="' + esc(a[f + 'Name']) + '"' : '';
                return '<td><input name="' + f + '" value="' + esc(a[f]) + '"' + name + '></td>';
            }).join('');
        tr.querySelector('select').value = a.type || '0';
        document.getElementById('access').appendChild(tr);
    }
    function check() {
        json('PermissionResourceController/check?sql=' + encodeURIComponent(document.getElementById('edit').presql.value))
            .then(function (res) { alert(res.flag + ' ' + (res.msg || res.error || '')); });
    }
    function save() {
        var form = document.getElementById('edit');
        var access = Array.prototype.map.call(document.querySelectorAll('#access tr'), function (tr) {
            var a = {type: tr.querySelector('select').value};
            fields.forEach(function (f) { a[f] = tr.querySelector('input[name=' + f + ']').value; });
            return a;
        });
        var res = {id: current.id, datagrid: current.datagrid, name: current.name};
        json('PermissionResourceController/saveResource', {rows: JSON.stringify(res), accessdata: JSON.stringify(access), presql: form.presql.value, secret: form.secret.checked})
            .then(function (r) { alert(r.result === 0 ? '保存成功' : (r.msg || r.error)); resources(); });
    }
    load();
</script>
</body>
</html>
