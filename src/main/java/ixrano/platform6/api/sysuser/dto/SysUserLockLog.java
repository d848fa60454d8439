/*
 * Serializable bean for one user lock event: who was locked, in which application, when and from
 * which address, all held as plain strings with no parsing or checking.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

/**
 * 用户锁定日志.
 */
public class SysUserLockLog implements Serializable
{
    /**
     * Fixed at 1 so that serialized instances stay readable by peers holding the same field set.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String username;
    private String appId;
    /**
     * A String, not a date type, so no format is imposed or checked here.
     */
    private String lockTime;
    private String ip;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getLockTime()
    {
        return lockTime;
    }

    public void setLockTime(String lockTime)
    {
        this.lockTime = lockTime;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }
}
