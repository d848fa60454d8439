/*
 * Shiro username/password token that also carries a LogBase and a single sign-on flag, which
 * IxranoAuthorizingRealm reads to skip the password check.
 */
package ixrano.platform6.api.sysshirolog.token;

import ixrano.platform6.core.rest.msg.LogBase;

import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * 登录令牌；cas 为真时已由单点登录认证，不再校验密码
 */
public class IxranoUsernamePasswordToken extends UsernamePasswordToken
{
    private static final long serialVersionUID = 1L;

    private final boolean cas;

    private final LogBase logBase;

    public IxranoUsernamePasswordToken(String username, String password, LogBase logBase)
    {
        // The three-argument form is an ordinary password login, with cas false.
        this(username, password, false, logBase);
    }

    public IxranoUsernamePasswordToken(String username, String password, boolean cas, LogBase logBase)
    {
        super(username, password);
        this.cas = cas;
        this.logBase = logBase;
    }

    public boolean isCas()
    {
        return cas;
    }

    public LogBase getLogBase()
    {
        return logBase;
    }
}
