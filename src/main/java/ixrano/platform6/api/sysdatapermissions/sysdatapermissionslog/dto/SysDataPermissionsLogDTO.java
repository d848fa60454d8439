/*
 * Data holder for one data-permission log entry: who acted, when, what was done, and for which
 * organization.
 */
package ixrano.platform6.api.sysdatapermissions.sysdatapermissionslog.dto;

import java.util.Date;

/**
 * 数据权限日志.
 */
public class SysDataPermissionsLogDTO
{
    private String id;

    /** 执行人（用户id） */
    private String executor;

    /** 执行时间 */
    private Date executeTime;

    /** 执行内容 */
    private String content;

    /**
     * Organization that the entry belongs to, stored as given.
     */
    private String orgIdentity;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getExecutor()
    {
        return executor;
    }

    public void setExecutor(String executor)
    {
        this.executor = executor;
    }

    public Date getExecuteTime()
    {
        return executeTime;
    }

    public void setExecuteTime(Date executeTime)
    {
        // Stores the given Date object itself, so later changes to that object show through this
        // entry.
        this.executeTime = executeTime;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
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
