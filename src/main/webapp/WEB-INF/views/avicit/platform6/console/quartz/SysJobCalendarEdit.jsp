<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>任务日历</title></head>
<body>
<h1>任务日历</h1>
<form method="post" action="/platform/canledarzhuzi/sysjobcalendar/sysJobCalendarController/operation/save"
      onsubmit="var f = this.elements; f.data.value = JSON.stringify({id: f.id.value, calendarName: f.calendarName.value})">
    <input type="hidden" name="id" value="${sysJobCalendarDTO.id}">
    <input type="hidden" name="data">
    日历名称 <input name="calendarName" value="${sysJobCalendarDTO.calendarName}">
    <button>保存</button>
</form>
</body>
</html>
