<%@ include file="SysLookupHiberarchyAdd.jsp" %>
