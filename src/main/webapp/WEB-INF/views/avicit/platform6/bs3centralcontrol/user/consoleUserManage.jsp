<%-- the central-control look of the user page: the same page --%>
<%@ include file="../../console/user/consoleUserManage.jsp" %>
