<%@ include file="SysJobCalendarDateEdit.jsp" %>
