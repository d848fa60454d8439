<%@ include file="SysProfileOptionValueAdd.jsp" %>
