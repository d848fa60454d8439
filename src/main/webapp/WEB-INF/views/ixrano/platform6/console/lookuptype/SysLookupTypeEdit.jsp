<%@ include file="SysLookupTypeAdd.jsp" %>
