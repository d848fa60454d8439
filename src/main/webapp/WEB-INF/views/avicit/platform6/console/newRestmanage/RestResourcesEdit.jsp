<%@ include file="RestResourcesAdd.jsp" %>
