<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>用户管理</title></head>
<body>
<h1>用户管理</h1>
<p>三员模式：${issanyuan ? '是' : '否'}${isNotSaveManager ? '（非安全管理员）' : ''}</p>
<table><tr><td style="vertical-align:top">
<h3>组织/部门</h3>
<ul id="tree"></ul>
</td><td style="vertical-align:top">
<p>当前节点：<span id="node">当前组织</span></p>
<form id="search" onsubmit="load(1, false); return false;">
    登录名 <input name="loginName"> 姓名 <input name="name">
    状态 <select name="status"><option value="">全部</option><option value="1">有效</option><option value="0">未锁定</option><option value="lock">锁定</option></select>
    <button>查询</button>
    关键字(姓名) <input id="keyWord"> <button type="button" onclick="load(1, true)">关键字查询</button>
</form>
<table border="1" id="users"></table>
<p><button onclick="load(page - 1, lastKey)">上一页</button> 第 <span id="page"></span> 页 / 共 <span id="total"></span> 页，<span id="records"></span> 条
    <button onclick="load(page + 1, lastKey)">下一页</button></p>
<p>
    <button onclick="openForm('insert', 'null')">新增</button>
    <button onclick="openForm('edit', one())">编辑</button>
    <button onclick="call('operation/delete', null, ids())">删除</button>
    <button onclick="call('resetPassword', {ids: ids().join(',')})">重置密码</button>
    <button onclick="call('activationPassword', {ids: ids().join(',')})">激活密码</button>
    <button onclick="call('setValidFlag', {ids: ids().join(',')})">有效/无效</button>
    <button onclick="call('doUnLockSysUser', {ids: ids().join(',')})">解锁</button>
    <button onclick="call('resetAllPassword', {})">全部重置密码</button>
    <button onclick="call('operation/initUserPinYin', null, ids())">初始化搜索字段</button>
</p>
<p>
    新密码 <input id="newPassword"> <button onclick="call(one() + '/changePasswordbyadmin', {newPassword: val('newPassword')})">管理员改密码</button>
    新部门ID <input id="newDeptId"> <button onclick="call('saveBatchMoveDept', {userIds: ids().join(','), oldDeptIds: checked().map(function (u) { return u.deptId; }).join(','), newDeptId: val('newDeptId')})">批量移动部门</button>
</p>
<p>
    <button onclick="go('toDeptList?id=' + one())">部门岗位</button>
    <button onclick="go('toRoleList?id=' + one())">角色</button>
    <button onclick="go('toOrgSecretList/' + one())">组织密级</button>
    <button onclick="go('toUserLockJsp?id=' + one())">锁定日志</button>
</p>
<form method="post" id="exportClient" action="${pageContext.request.contextPath}/platform/${url}/exportClient">
    <input type="hidden" name="dataGridFields"><input type="hidden" name="datas">
    <input type="hidden" name="fileName" value="用户"><button onclick="exportTo('exportClient', true)">导出当前页</button>
</form>
<form method="post" id="exportServer" action="${pageContext.request.contextPath}/platform/${url}/exportServer">
    <input type="hidden" name="dataGridFields"><input type="hidden" name="fileName" value="全部用户">
    <button onclick="exportTo('exportServer', false)">导出全部</button>
</form>
<p id="msg"></p>
</td></tr></table>
<script>
var ctx = '${pageContext.request.contextPath}/platform/';
var base = ctx + '${url}/';
var columns = [{name: 'loginName', label: '登录名'}, {name: 'name', label: '姓名'}, {name: 'sex', label: '性别'},
    {name: 'deptName', label: '部门'}, {name: 'positionName', label: '岗位'}, {name: 'isChiefDept', label: '主部门'},
    {name: 'status', label: '状态'}, {name: 'userLocked', label: '锁定'}, {name: 'orgIdentityName', label: '组织'}];
var node = null, page = 1, lastKey = false, rows = [];
function val(id) { return document.getElementById(id).value; }
function show(o) { document.getElementById('msg').textContent = JSON.stringify(o); }
function checked() { return rows.filter(function (u, i) { return document.getElementById('c' + i).checked; }); }
function ids() { return checked().map(function (u) { return u.id; }); }
function one() { return ids()[0]; }
function go(path) { location.href = base + path; }
function openForm(type, id) { go('operation/' + type + '/' + id + (node && node.nodeType === 'dept' ? '?deptId=' + node.id : '')); }
function call(path, params, json) {
    var init = json ? {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(json)}
        : {method: 'POST', body: new URLSearchParams(params)};
    return fetch(base + path, init).then(function (r) { return r.json(); }).then(function (o) { show(o); load(page, lastKey); });
}
function load(p, byKey) {
    var params = {page: Math.max(p, 1), rows: 10};
    if (node) { params.param = JSON.stringify({id: node.id, nodeType: node.nodeType}); }
    var f = document.getElementById('search'), filter = {};
    ['loginName', 'name', 'status'].forEach(function (k) { if (f[k].value) { filter[k] = f[k].value; } });
    params.searchdatapara = JSON.stringify(filter);
    if (byKey) { params.keyWord = JSON.stringify({name: val('keyWord')}); }
    lastKey = byKey;
    fetch(base + 'operation/getSysUsersByPage', {method: 'POST', body: new URLSearchParams(params)})
        .then(function (r) { return r.json(); }).then(function (o) {
            page = o.page; rows = o.rows;
            document.getElementById('page').textContent = o.page;
            document.getElementById('total').textContent = o.total;
            document.getElementById('records').textContent = o.records;
            var html = '<tr><th></th>' + columns.map(function (c) { return '<th>' + c.label + '</th>'; }).join('') + '</tr>';
            rows.forEach(function (u, i) {
                html += '<tr><td><input type="checkbox" id="c' + i + '"></td>'
                    + columns.map(function (c) { return '<td>' + (u[c.name] == null ? '' : u[c.name]) + '</td>'; }).join('') + '</tr>';
            });
            document.getElementById('users').innerHTML = html;
        });
}
function exportTo(id, withRows) {
    var f = document.getElementById(id);
    f.dataGridFields.value = JSON.stringify(columns);
    if (withRows) { f.datas.value = JSON.stringify(rows); }
}
function expand(li, n) {
    var url = ctx + 'console/dept/getDeptList' + (n ? '?id=' + encodeURIComponent(n.id) + '&nodeType=' + n.nodeType : '');
    fetch(url).then(function (r) { return r.json(); }).then(function (list) { addNodes(li, list); });
}
function addNodes(li, list) {
    var ul = document.createElement('ul');
    list.forEach(function (n) {
        var child = document.createElement('li'), a = document.createElement('a');
        a.href = '#'; a.textContent = n.text + ' (' + n.nodeType + ')';
        a.onclick = function () { node = n; document.getElementById('node').textContent = n.text; load(1, false); return false; };
        if (n.isParent) {
            var b = document.createElement('button'); b.textContent = '+';
            b.onclick = function () { b.disabled = true; expand(child, n); };
            child.appendChild(b);
        }
        child.appendChild(a);
        if (n.children && n.children.length) { addNodes(child, n.children); }
        ul.appendChild(child);
    });
    li.appendChild(ul);
}
expand(document.getElementById('tree'), null);
load(1, false);
</script>
</body>
</html>
