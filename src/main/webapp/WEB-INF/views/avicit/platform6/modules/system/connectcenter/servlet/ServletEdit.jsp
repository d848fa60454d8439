<%@ include file="ServletAdd.jsp" %>
