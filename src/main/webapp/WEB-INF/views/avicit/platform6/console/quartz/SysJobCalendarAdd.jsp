<%@ include file="SysJobCalendarEdit.jsp" %>
