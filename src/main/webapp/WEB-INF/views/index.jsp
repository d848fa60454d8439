<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>平台管理控制台</title></head>
<body>
<h1><img src="${pageContext.request.contextPath}/${sessionScope.logoConfigDTO.logoPath}" alt="logo"> 平台管理控制台</h1>
<p>${sessionScope.CURRENT_LOGINUSER.name}（${sessionScope.CURRENT_DEPT_TL}） <a href="${pageContext.request.contextPath}/platform/admin/logout">退出</a></p>
<ul>
    <li><a href="${pageContext.request.contextPath}/platform/onlineuser/h5OnlineUserController/getOnlineUserListByPage?page=1&rows=20">在线用户</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/show/1">授权信息</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/console/user/toSysUserManage">用户管理</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/console/user/toccSysUserManage">中控用户管理</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/console/dept/toSysDeptManage">组织部门</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/console/dept/toccSysDeptManage">中控组织部门</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/console/position/toSysPositionManage">岗位管理</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/console/position/toccSysPositionManage">中控岗位管理</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/console/role/toSysRoleManage">角色管理</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/console/lookup/toSysLookupTypeManage">通用代码</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/console/LookupHiberarchy/toLookupHiberarchyManage">通用代码层级</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/console/profile/toProfileManage">系统参数</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/console/menu/list">菜单管理</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/portal/portlet/index">门户</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/portal/portlet/toPortletConfig?appId=1&orgIdentity=${sessionScope.CURRENT_ORG_IDENTITY}">门户布局</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/console/logo/toLogoConfig">标识与标题</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/console/auth/unified">统一授权</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/console/authmenu/unified">菜单授权</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/console/datamanagement/data">数据管理</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/rowdataauthorization/sysDbRelationshipController/toSysDbRelationshipManage">表关系</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/platform6/msystem/sysdatapermissions/sysdatapermissionsdefrule/sysDataPermissionsDefRuleController/toSysDataPermissionsDefRuleManage">数据权限规则</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/platform6/msystem/sysdatapermissions/sysdatapermissionslog/toSysDataPermissionsLogManage">数据权限日志</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/syslog/sysloginfo">系统日志</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/jobquar/sysjobvariables/JobVariablesController/toSysJobVariablesManage">任务变量</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/canledarzhuzi/sysjobcalendar/sysJobCalendarController/toSysJobCalendarManage">任务日历</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/sysJobHistoryController/toSysJobHistoryManage">任务历史</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/connectcenter/connectCenterController/addConnectType">连接中心：新增连接类型</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/restful/restFulController/operation/Add/null?classId=6">连接中心：新增RESTful连接</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/servlet/servletController/operation/Add/null?classId=7">连接中心：新增Servlet连接</a></li>
    <li><a href="${pageContext.request.contextPath}/platform/platform6/newrestmanage/controller/ResteasyResourcesController/toResteasyResourcesManage">REST资源</a></li>
</ul>
</body>
</html>
