<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Logo 与标题栏设置</title></head>
<body>
<h1>Logo 与标题栏设置</h1>
<p>当前 Logo：<img id="current" src="${corLogoBase64}" alt="（未设置）"></p>
<form id="f" onsubmit="save();return false">
    <input type="hidden" name="id">
    <p>主题：<select name="themeTypeKey"><option value="oa">oa</option></select> 背景色：<input name="bgColor" size="8"></p>
    <p>Logo 图片：<input type="file" name="logo" accept="image/*"></p>
    <fieldset><legend>主标题</legend>
        文字 <input name="oneTitle"> 字体 <select name="oneFont" class="font"></select> 字号 <input name="oneFontSize" size="4">
        颜色 <input name="oneFontColor" size="8"> <label><input type="checkbox" name="oneFontBold" value="Y">粗体</label>
        <label><input type="checkbox" name="oneFontItalic" value="Y">斜体</label>
    </fieldset>
    <fieldset><legend>副标题</legend>
        文字 <input name="secondTitle"> 字体 <select name="secondFont" class="font"></select> 字号 <input name="secondFontSize" size="4">
        颜色 <input name="secondFontColor" size="8"> <label><input type="checkbox" name="secondFontBold" value="Y">粗体</label>
        <label><input type="checkbox" name="secondFontItalic" value="Y">斜体</label>
    </fieldset>
    <fieldset><legend>扩展标题</legend>
        文字 <input name="extTitle"> 字体 <select name="extFont" class="font"></select> 字号 <input name="extFontSize" size="4">
        颜色 <input name="extFontColor" size="8"> <label><input type="checkbox" name="extFontBold" value="Y">粗体</label>
        <label><input type="checkbox" name="extFontItalic" value="Y">斜体</label>
    </fieldset>
    <p><button type="submit">保存</button> <button type="button" onclick="preview()">预览</button> <span id="result"></span></p>
</form>
<script>
    var dto = ${logoConfigDTOJson};
    var fonts = ${fontJson};
    var form = document.getElementById('f');
    document.querySelectorAll('select.font').forEach(function (s) {
        s.innerHTML = '<option value=""></option>' + fonts.map(function (f) { return '<option value="' + f.id + '">' + f.text + '</option>'; }).join('');
    });
    Array.prototype.forEach.call(form.elements, function (e) {
        if (!e.name || dto[e.name] == null || e.type === 'file') return;
        if (e.type === 'checkbox') e.checked = dto[e.name] === e.value; else e.value = dto[e.name];
    });
    function save() {
        fetch('operation/save', {method: 'POST', body: new FormData(form)}).then(function (r) { return r.text(); })
            .then(function (t) { document.getElementById('result').textContent = t; });
    }
    function preview() {
        var temp = new FormData();
        temp.append('isTemp', '2');
        temp.append('isInit', form.logo.files.length ? '2' : '1');
        temp.append('logo', form.logo.files.length ? form.logo.files[0] : new Blob([]));
        var data = {};
        new FormData(form).forEach(function (v, k) { if (k !== 'logo') data[k] = v; });
        fetch('operation/save', {method: 'POST', body: temp}).then(function () {
            window.open('operation/toPortalTemp?' + new URLSearchParams({themeTypeKey: form.themeTypeKey.value, data: JSON.stringify(data)}));
        });
    }
</script>
</body>
</html>
