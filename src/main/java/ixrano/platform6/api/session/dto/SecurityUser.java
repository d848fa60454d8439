/*
 * Serializable login principal that wraps a SysUser together with the time and IP of the current
 * login. Identity is the wrapped user's id, so two instances for the same user compare equal and
 * hash alike whatever their login time or IP.
 */
package ixrano.platform6.api.session.dto;

import ixrano.platform6.api.sysuser.dto.SysUser;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * 登录用户（Shiro 主体）
 */
public class SecurityUser implements Serializable
{
    private static final long serialVersionUID = 1L;

    private SysUser user;

    private Date currentLoginDateTime;

    private String currentLoginIp;

    public SecurityUser()
    {
    }

    public SecurityUser(SysUser user)
    {
        this.user = user;
    }

    public SysUser getUser()
    {
        return user;
    }

    public void setUser(SysUser user)
    {
        this.user = user;
    }

    public Date getCurrentLoginDateTime()
    {
        return currentLoginDateTime;
    }

    public void setCurrentLoginDateTime(Date currentLoginDateTime)
    {
        this.currentLoginDateTime = currentLoginDateTime;
    }

    public String getCurrentLoginIp()
    {
        return currentLoginIp;
    }

    public void setCurrentLoginIp(String currentLoginIp)
    {
        this.currentLoginIp = currentLoginIp;
    }

    /**
     * Needs user to be set, since it is read without a null check.
     */
    public String getLoginName()
    {
        return user.getLoginName();
    }

    public String getUserId()
    {
        return user.getId();
    }

    @Override
    public boolean equals(Object other)
    {
        // Compares only user ids through Objects.equals, so two instances whose users both have
        // null ids are equal.
        return other instanceof SecurityUser && Objects.equals(getUserId(), ((SecurityUser) other).getUserId());
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(getUserId());
    }

    @Override
    public String toString()
    {
        // Returns the login name, so like getLoginName it needs a non-null user.
        return getLoginName();
    }
}
