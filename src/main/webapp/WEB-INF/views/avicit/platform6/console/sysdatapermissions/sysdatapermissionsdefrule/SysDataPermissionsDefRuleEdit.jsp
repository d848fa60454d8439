<%-- editing a rule: the same form as adding one, filled from sysDataPermissionsDefRuleDTO --%>
<%@ include file="SysDataPermissionsDefRuleAdd.jsp" %>
