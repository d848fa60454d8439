<%-- editing a user: the same form as adding one, filled from consoleUser --%>
<%@ include file="consoleUserinsert.jsp" %>
