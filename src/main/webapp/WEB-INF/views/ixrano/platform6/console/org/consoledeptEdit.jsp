<%-- editing a department: the same form as adding one, filled from consoleDept (or consoleorg) --%>
<%@ include file="consoledeptAdd.jsp" %>
