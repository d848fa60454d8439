<%@ include file="RestFulAdd.jsp" %>
