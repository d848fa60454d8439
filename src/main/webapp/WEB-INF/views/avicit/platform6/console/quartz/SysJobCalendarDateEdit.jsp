<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>排除日期</title></head>
<body>
<h1>排除日期</h1>
<form id="form" method="post" action="/platform/canledarzhuzi/sysjobcalendar/sysJobCalendarController/operation/sub/save">
    <input type="hidden" name="id" value="${JobCalendarDateDTO.id}">
    <input type="hidden" name="jobCalendarId" value="${empty JobCalendarDateDTO ? pid : JobCalendarDateDTO.jobCalendarId}">
    <input type="hidden" name="data">
    排除日期 <input type="date" name="excludeDate" required>
    <button>保存</button>
</form>
<script>
var f = document.getElementById('form').elements, t = '${JobCalendarDateDTO.excludeDate.time}';
if (t) {
    var d = new Date(+t);
    f.excludeDate.value = d.getFullYear() + '-' + ('0' + (d.getMonth() + 1)).slice(-2) + '-' + ('0' + d.getDate()).slice(-2);
}
document.getElementById('form').onsubmit = function () {
    f.data.value = JSON.stringify({id: f.id.value, jobCalendarId: f.jobCalendarId.value, excludeDate: f.excludeDate.value});
};
</script>
</body>
</html>
