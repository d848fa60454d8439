<%-- the central-control look of the position page: the same page --%>
<%@ include file="../../console/position/consolePositionList.jsp" %>
