<%-- editing a log entry: the same form as adding one, filled from sysDataPermissionsLogDTO --%>
<%@ include file="SysDataPermissionsLogAdd.jsp" %>
