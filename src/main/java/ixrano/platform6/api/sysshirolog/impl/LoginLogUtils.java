/*
 * Records a failed login. It sends a failure entry to the security log and, when a request is
 * bound to the thread, puts the message into the session under exception_msg_.
 */
package ixrano.platform6.api.sysshirolog.impl;

import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.spring.SpringFactory;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 记录登录失败：写日志并把原因放入会话 exception_msg_
 */
public class LoginLogUtils
{
    public static void failture(String message)
    {
        SysUser user = LogUserHolder.getSysUser();
        // The user is null when the lookup failed, and the log entry then has no login name or id.
        String loginName = user == null ? null : user.getLoginName();
        SpringFactory.getBean(SecurityLogServiceImpl.class).log(loginName, user == null ? null : user.getId(), LogUserHolder.getLoginIp(), "登录失败：" + message);
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // With no bound request, as outside Spring's request handling, the session step is
        // skipped.
        if (attributes != null)
        {
            HttpServletRequest request = attributes.getRequest();
            request.getSession().setAttribute("exception_msg_", message);
        }
    }
}
