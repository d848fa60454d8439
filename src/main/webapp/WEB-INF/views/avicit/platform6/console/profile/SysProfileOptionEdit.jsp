<%@ include file="SysProfileOptionAdd.jsp" %>
