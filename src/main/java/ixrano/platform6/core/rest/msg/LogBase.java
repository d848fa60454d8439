/*
 * A serializable record of who performed an operation, sent along with log entries. It holds
 * application id, user id, display name, client IP and organization identity. The constructors
 * leave orgIdentity null, so it is set separately.
 */
package ixrano.platform6.core.rest.msg;

import java.io.Serializable;

/**
 * 操作人信息：应用、用户标识、用户名称、客户端 IP、组织
 */
public class LogBase implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String sysApplicationId;

    /**
     * Holds the user id when filled by the constructors.
     */
    private String syslogUsername;

    /**
     * Holds the user's display name when filled by the constructors.
     */
    private String syslogUsernameZh;

    private String syslogIp;

    private String orgIdentity;

    public LogBase()
    {
    }

    /**
     * Parameter order differs from field order: name goes into syslogUsernameZh and userId into
     * syslogUsername.
     */
    public LogBase(String appId, String name, String userId, String ip)
    {
        this.sysApplicationId = appId;
        this.syslogUsernameZh = name;
        this.syslogUsername = userId;
        this.syslogIp = ip;
    }

    /**
     * loginName is accepted but not stored; userName becomes the display name through the
     * four-argument constructor.
     */
    public LogBase(String appId, String loginName, String userName, String userId, String ip)
    {
        this(appId, userName, userId, ip);
    }

    public String getSysApplicationId()
    {
        return sysApplicationId;
    }

    public void setSysApplicationId(String sysApplicationId)
    {
        this.sysApplicationId = sysApplicationId;
    }

    public String getSyslogUsername()
    {
        return syslogUsername;
    }

    public void setSyslogUsername(String syslogUsername)
    {
        this.syslogUsername = syslogUsername;
    }

    public String getSyslogUsernameZh()
    {
        return syslogUsernameZh;
    }

    public void setSyslogUsernameZh(String syslogUsernameZh)
    {
        this.syslogUsernameZh = syslogUsernameZh;
    }

    public String getSyslogIp()
    {
        return syslogIp;
    }

    public void setSyslogIp(String syslogIp)
    {
        this.syslogIp = syslogIp;
    }

    public String getOrgIdentity()
    {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity)
    {
        this.orgIdentity = orgIdentity;
    }
}
