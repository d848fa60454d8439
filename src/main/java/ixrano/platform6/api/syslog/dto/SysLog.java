/*
 * Data holder for one system log record: application, user id and name, client IP, organization,
 * log type code, title, content and time. Besides the plain accessors, convert() rewrites the type
 * code in place to its display name from PlatformConstant.logTypeMap. After it runs, syslogType
 * holds a name rather than a code.
 */
package ixrano.platform6.api.syslog.dto;

import ixrano.platform6.core.properties.PlatformConstant;

import java.util.Date;

/**
 * 系统日志.
 */
public class SysLog
{
    private String id;

    /** 应用id */
    private String sysApplicationId;

    /** 用户id */
    private String syslogUsername;

    /** 用户名称 */
    private String syslogUsernameZh;

    /** 客户端IP */
    private String syslogIp;

    /**
     * Organization the record belongs to, stored as given.
     */
    private String orgIdentity;

    /** 日志类型代码（见PlatformConstant.logTypeMap） */
    private String syslogType;

    /** 标题（模块） */
    private String title;

    /** 内容 */
    private String content;

    /** 时间 */
    private Date syslogTime;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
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

    public String getSyslogType()
    {
        return syslogType;
    }

    public void setSyslogType(String syslogType)
    {
        this.syslogType = syslogType;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public Date getSyslogTime()
    {
        return syslogTime;
    }

    public void setSyslogTime(Date syslogTime)
    {
        this.syslogTime = syslogTime;
    }

    /**
     * 代码转为显示文字：日志类型代码换成它的名称.
     */
    public void convert()
    {
        // Codes that are not in the map are left as they are. For example, with a map entry for
        // "1", a syslogType of "1" becomes that entry's name, while "x" stays "x".
        if (PlatformConstant.logTypeMap.containsKey(syslogType))
        {
            // A second call looks the name up as if it were a code, so it changes the value again
            // only if some key equals that name.
            syslogType = PlatformConstant.logTypeMap.get(syslogType);
        }
    }
}
