<%-- /login (where a failed login is redirected): the console's login page --%>
<jsp:forward page="/platform/login"/>
