<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>任务运行历史</title></head>
<body>
<h1>任务运行历史</h1>
<form id="form" method="post" action="/platform/sysJobHistoryController/operation/save">
    <input type="hidden" name="id" value="${sysJobHistoryDTO.id}">
    <input type="hidden" name="data">
    任务ID <input name="jobId" value="${empty sysJobHistoryDTO ? param.jobId : sysJobHistoryDTO.jobId}"><br>
    运行日期 <input type="date" name="startTime"><br>
    结果 <input name="result" value="${sysJobHistoryDTO.result}"><br>
    <button>保存</button>
</form>
<script>
var f = document.getElementById('form').elements, t = '${sysJobHistoryDTO.startTime.time}';
if (t) {
    var d = new Date(+t);
    f.startTime.value = d.getFullYear() + '-' + ('0' + (d.getMonth() + 1)).slice(-2) + '-' + ('0' + d.getDate()).slice(-2);
}
document.getElementById('form').onsubmit = function () {
    f.data.value = JSON.stringify({id: f.id.value, jobId: f.jobId.value, startTime: f.startTime.value || null,
        result: f.result.value});
};
</script>
</body>
</html>
