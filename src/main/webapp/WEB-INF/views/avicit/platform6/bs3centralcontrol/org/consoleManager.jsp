<%-- the central-control look of the org/dept page: the same page --%>
<%@ include file="../../console/org/consoleManager.jsp" %>
