<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>通用代码层级</title></head>
<body>
<h1>通用代码层级</h1>
<%@ include file="/WEB-INF/views/avicit/platform6/console/lookupgrid.jspf" %>
<p>
  <a href="${pageContext.request.contextPath}/platform/${url}Add/-1">添加顶层结点</a>
  <button onclick="removeNodes()">删除选中</button>
</p>
<ul id="tree"></ul>
<p>
  通用代码类型 <input id="lookupType">
  <button onclick="send(url + 'searchlookuptype/' + encodeURIComponent(lookupType.value), {}).then(show)">结点数</button>
  <button onclick="send('console/LookupHiberarchy/searchTopLookupType/' + encodeURIComponent(lookupType.value), {}).then(show)">顶层</button>
  上级 id <input id="pid">
  <button onclick="send('console/LookupHiberarchy/searchNextlookuptype/' + encodeURIComponent(pid.value), {}).then(show)">下级</button>
</p>
<script>
var url = '${url}';
// Puts the nodes (with any nested children) under list ul; a closed node with children expands on click.
function nodes(ul, list) {
    list.forEach(function (n) {
        var li = document.createElement('li'), cb = document.createElement('input'), sub = document.createElement('ul');
        cb.type = 'checkbox';
        cb.value = n.id;
        li.appendChild(cb);
        li.appendChild(document.createTextNode(' ' + n.text + ' (' + n.attributes.count + ') '));
        [['Add', '添加下级'], ['Edit', '编辑']].forEach(function (a) {
            var link = document.createElement('a');
            link.href = base + url + a[0] + '/' + encodeURIComponent(n.id);
            link.textContent = a[1] + ' ';
            li.appendChild(link);
        });
        if (n.state === 'closed') {
            var more = document.createElement('button');
            more.textContent = '展开';
            more.onclick = function () {
                li.removeChild(more);
                fetch(base + url + 'gettree/1?id=' + encodeURIComponent(n.id)).then(function (r) { return r.json(); })
                    .then(function (l) { nodes(sub, l); });
            };
            li.appendChild(more);
        }
        li.appendChild(sub);
        nodes(sub, n.children || []);
        ul.appendChild(li);
    });
}
function load() {
    document.getElementById('tree').innerHTML = '';
    fetch(base + url + 'gettree/2').then(function (r) { return r.json(); })
        .then(function (l) { nodes(document.getElementById('tree'), l); });
}
function removeNodes() {
    var ids = Array.prototype.map.call(document.querySelectorAll('#tree input:checked'), function (b) { return b.value; });
    send(url + 'delete', ids, true).then(function (d) { show(d); load(); });
}
load();
</script>
</body>
</html>
