/*
 * Shiro realm for IxranoUsernamePasswordToken logins. It takes the user that
 * SecurityLogServiceImpl.beforeLogin already stored in LogUserHolder, checks the password remotely
 * unless the token came from single sign-on, and returns a SecurityUser principal. It grants no
 * roles or permissions.
 */
package ixrano.platform6.api.sysshirolog.impl;

import ixrano.platform6.api.session.dto.SecurityUser;
import ixrano.platform6.api.sysshirolog.token.IxranoUsernamePasswordToken;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.GenericType;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;

/**
 * 控制台的 Shiro 认证：用户由登录前检查取得，密码交后台校验（单点登录不校验）
 */
public class IxranoAuthorizingRealm extends AuthorizingRealm
{
    @Override
    public boolean supports(AuthenticationToken token)
    {
        // Other token types are not handled by this realm.
        return token instanceof IxranoUsernamePasswordToken;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authenticationToken)
    {
        IxranoUsernamePasswordToken token = (IxranoUsernamePasswordToken) authenticationToken;
        // Relies on beforeLogin having run on this thread. The login name sent below is that
        // user's, not the token's username.
        SysUser user = LogUserHolder.getSysUser();
        if (!token.isCas())
        {
            Map<String, String> check = new HashMap<String, String>();
            check.put("loginName", user.getLoginName());
            check.put("password", token.getPassword() == null ? "" : new String(token.getPassword()));
            String url = RestClientConfig.getRestHost("syshirosecurity") + "/api/platform6/shiroSecurity/permisstion/checkPassword/v1";
            ResponseMsg<Boolean> result = RestClient.doPost(url, check, new GenericType<ResponseMsg<Boolean>>()
            {
            });
            // A false body and a missing body both count as wrong credentials.
            if (!Boolean.TRUE.equals(result.getResponseBody()))
            {
                throw new IncorrectCredentialsException("用户名或密码错误");
            }
        }
        // The token's own credentials are returned, so an equality credentials matcher compares
        // the token with itself. The remote call above remains the actual password check.
        return new SimpleAuthenticationInfo(new SecurityUser(user), token.getCredentials(), getName());
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals)
    {
        // The info is empty, so every role or permission check through this realm is false.
        return new SimpleAuthorizationInfo();
    }
}
