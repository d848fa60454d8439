/*
 * Builds the LogBase of the logged-in user for the current HTTP request.
 */
package ixrano.platform6.modules.system.syslog.service;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.LogBase;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前请求的操作人（日志用）.
 */
public class LogBaseFactory
{
    /**
     * 当前请求登录用户的LogBase：应用、用户id、姓名、客户端IP、组织标识.
     */
    public static LogBase getLogBase()
    {
        // currentRequestAttributes throws IllegalStateException on a thread with no bound request.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        SysUser user = SessionHelper.getLoginSysUser(request);
        // Uses the four-argument constructor: systemid becomes the application id, the name
        // becomes syslogUsernameZh, and the id becomes syslogUsername.
        LogBase logBase = new LogBase(RestClientConfig.systemid, user.getName(), user.getId(), SessionHelper.getClientIp(request));
        logBase.setOrgIdentity(SessionHelper.getCurrentOrgIdentity(request));
        return logBase;
    }
}
