/*
 * Handles the checking and logging around login. beforeLogin records the client IP, loads the user
 * by login name and rejects missing, invalid or locked users, storing the IP and user in
 * LogUserHolder for the later steps. afterLogin and the failure path write entries through log to
 * the syshirosecurity service.
 */
package ixrano.platform6.api.sysshirolog.impl;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysshirolog.utils.HttpRequestResponseHolder;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.LogBase;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 登录前检查用户，登录后记录登录日志
 */
@Service
public class SecurityLogServiceImpl
{
    private static final Logger logger = LoggerFactory.getLogger(SecurityLogServiceImpl.class);

    @Autowired
    private SysUserAPI sysUserAPI;

    public void beforeLogin(HttpRequestResponseHolder holder, String userName) throws Exception
    {
        // The IP is stored first, so even a failure for an unknown user is logged with it.
        LogUserHolder.addLoginIp(SessionHelper.getClientIp(holder.getRequest()));
        SysUser user = sysUserAPI.getSysUserByLoginName(userName);
        if (user == null)
        {
            throw new Exception("用户[" + userName + "]不存在");
        }
        // Stored before the status checks, so a failure log for an invalid or locked user still
        // names that user.
        LogUserHolder.addSysUser(user);
        // Only status "1" passes; null or any other value is treated as invalid.
        if (!"1".equals(user.getStatus()))
        {
            throw new Exception("用户[" + userName + "]无效");
        }
        if ("1".equals(user.getUserLocked()))
        {
            throw new Exception("用户[" + userName + "]已锁定");
        }
    }

    public void afterLogin(HttpRequestResponseHolder holder, boolean isCas) throws Exception
    {
        SysUser user = LogUserHolder.getSysUser();
        // The text differs only by whether the token came from single sign-on.
        log(user.getLoginName(), user.getId(), LogUserHolder.getLoginIp(), isCas ? "单点登录成功" : "登录成功");
    }

    /**
     * 写登录日志，失败只记入本地日志
     */
    public void log(String loginName, String userId, String ip, String text)
    {
        try
        {
            String url = RestClientConfig.getRestHost("syshirosecurity") + "/api/platform6/shiroSecurity/permisstion/commonrecordlog/v1";
            RestClient.doPost(url, new Muti3Bean<LogBase, String, String>(new LogBase(RestClientConfig.systemid, loginName, userId, ip), "登录", text), new GenericType<ResponseMsg<Void>>()
            {
            });
        }
        catch (RuntimeException e)
        {
            // A RuntimeException from the remote call only produces a warning. A log failure
            // therefore does not abort a login or replace the error being reported.
            logger.warn("login log failed: {}", e.getMessage());
        }
    }
}
