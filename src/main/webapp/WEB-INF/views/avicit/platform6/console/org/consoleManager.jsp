<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>组织部门管理</title></head>
<body>
<h1>组织部门管理</h1>
<table><tr><td style="vertical-align:top">
<form onsubmit="search(); return false;"><input id="text"> <button>搜索</button></form>
<ul id="tree"></ul>
</td><td style="vertical-align:top">
<p>当前节点：<span id="node">当前组织</span>
    <button onclick="if (node) { go('operation/Add/dept/null/' + node.id + '/' + node.nodeType); }">新增下级部门</button></p>
<table border="1" id="grid"></table>
<p><button onclick="call('operation/initDeptPinYin')">初始化拼音</button>
    <button onclick="call('operation/doInitDeptIndexTreeNoLevel')">初始化树形索引</button></p>
<p id="msg"></p>
</td></tr></table>
<script>
var base = '${pageContext.request.contextPath}/platform/${url}/', node = null, rows = [];
function go(path) { location.href = base + path; }
function call(path) {
    fetch(base + path, {method: 'POST', headers: {'Content-Type': 'application/json'}, body: JSON.stringify(rows.map(function (r) { return r.id; }))})
        .then(function (r) { return r.json(); }).then(function (o) { document.getElementById('msg').textContent = JSON.stringify(o); });
}
function edit(i) {
    var r = rows[i];
    go('operation/Edit/dept/' + r.id + '/' + (r.parentId === '-1' ? r.orgId + '/org' : r.parentId + '/dept'));
}
function grid(n) {
    node = n;
    document.getElementById('node').textContent = n ? n.text : '当前组织';
    var q = !n ? '' : n.nodeType === 'dept' ? '?parentId=' + encodeURIComponent(n.id) : '?parentId=-1&orgId=' + encodeURIComponent(n.id);
    fetch(base + 'getSysOrgDeptList' + q).then(function (r) { return r.json(); }).then(function (o) {
        rows = o.rows;
        document.getElementById('grid').innerHTML = '<tr><th>类型</th><th>编码</th><th>名称</th><th>有效</th><th></th></tr>' + rows.map(function (r, i) {
            return '<tr><td>' + r.type + '</td><td>' + r.code + '</td><td>' + r.name + '</td><td>' + r.validFlag + '</td><td>'
                + (r.type === 'dept' ? '<button onclick="edit(' + i + ')">编辑</button>' : '') + '</td></tr>';
        }).join('');
    });
}
function expand(li, n) {
    var url = base + 'getDeptList' + (n ? '?id=' + encodeURIComponent(n.id) + '&nodeType=' + n.nodeType : '');
    fetch(url).then(function (r) { return r.json(); }).then(function (list) { addNodes(li, list); });
}
function addNodes(li, list) {
    var ul = document.createElement('ul');
    list.forEach(function (n) {
        var child = document.createElement('li'), a = document.createElement('a');
        a.href = '#'; a.textContent = n.text + ' (' + n.nodeType + ')';
        a.onclick = function () { grid(n); return false; };
        if (n.isParent && !(n.children && n.children.length)) {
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
function search() {
    var tree = document.getElementById('tree');
    tree.innerHTML = '';
    fetch(base + 'search?search_text=' + encodeURIComponent(document.getElementById('text').value))
        .then(function (r) { return r.json(); }).then(function (list) { addNodes(tree, list); });
}
expand(document.getElementById('tree'), null);
grid(null);
</script>
</body>
</html>
