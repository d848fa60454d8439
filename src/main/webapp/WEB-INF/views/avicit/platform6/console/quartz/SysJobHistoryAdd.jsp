<%@ include file="SysJobHistoryEdit.jsp" %>
