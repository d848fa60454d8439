<%-- the login page for IE6/7 (setting platform.login.fixie): the same form --%>
<%@ include file="../console/login.jsp" %>
