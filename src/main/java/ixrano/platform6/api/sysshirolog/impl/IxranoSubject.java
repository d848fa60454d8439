/*
 * Drives one login from start to end; callers build it through $AuthRegistry and then call
 * authSubject. authSubject runs, in order, the user and status checks, the SanYuanCheckProcess
 * check, Shiro login, session setup and the success log. These steps share the user and IP through
 * LogUserHolder, so they must stay in this order on one thread.
 */
package ixrano.platform6.api.sysshirolog.impl;

import ixrano.platform6.api.sysshirolog.token.IxranoUsernamePasswordToken;
import ixrano.platform6.api.sysshirolog.utils.HttpRequestResponseHolder;
import ixrano.platform6.core.spring.SpringFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.subject.Subject;

/**
 * 一次登录：检查用户，Shiro 认证，写会话与登录日志
 */
public class IxranoSubject
{
    private String userName;

    private Subject subject;

    private HttpServletRequest httpServletRequest;

    private HttpServletResponse httpServletResponse;

    private IxranoUsernamePasswordToken token;

    public static AuthRegistry $AuthRegistry()
    {
        return new AuthRegistry();
    }

    public HttpServletRequest getHttpServletRequest()
    {
        return httpServletRequest;
    }

    /**
     * 登录；失败时记录原因并抛出
     */
    public void authSubject() throws Exception
    {
        // Starts this login without a user or IP left from earlier work on the same thread.
        LogUserHolder.clearAll();
        HttpRequestResponseHolder holder = new HttpRequestResponseHolder(httpServletRequest, httpServletResponse);
        SecurityLogServiceImpl securityLog = SpringFactory.getBean(SecurityLogServiceImpl.class);
        try
        {
            securityLog.beforeLogin(holder, userName);
            // Needs the user that beforeLogin just stored in LogUserHolder.
            SpringFactory.getBean(SanYuanCheckProcess.class).beforeLogin(holder, userName);
            subject.login(token);
            SpringFactory.getBean(AfterLoginSessionProcess.class).afterLogin(holder);
            securityLog.afterLogin(holder, token.isCas());
        }
        catch (Exception e)
        {
            // The failure log reads LogUserHolder, so it names the user only if the lookup in
            // beforeLogin succeeded.
            LoginLogUtils.failture(e.getMessage());
            // Covers failures after subject.login, such as a missing chief department, so a
            // half-finished login does not stay authenticated.
            if (subject.isAuthenticated())
            {
                subject.logout();
            }
            throw e;
        }
    }

    /**
     * 登录参数
     */
    public static class AuthRegistry
    {
        /**
         * build returns this same instance, so setters called after build still change it.
         */
        private final IxranoSubject target = new IxranoSubject();

        public AuthRegistry setUserName(String userName)
        {
            target.userName = userName;
            return this;
        }

        /**
         * Keeps nothing; the password used at login is the one inside the token given to setToken.
         */
        public AuthRegistry setPassword(String password)
        {
            return this;
        }

        public AuthRegistry setSubject(Subject subject)
        {
            target.subject = subject;
            return this;
        }

        public AuthRegistry setHttpServletRequest(HttpServletRequest request)
        {
            target.httpServletRequest = request;
            return this;
        }

        public AuthRegistry setHttpServletResponse(HttpServletResponse response)
        {
            target.httpServletResponse = response;
            return this;
        }

        public AuthRegistry setToken(IxranoUsernamePasswordToken token)
        {
            target.token = token;
            return this;
        }

        public IxranoSubject build()
        {
            return target;
        }
    }
}
