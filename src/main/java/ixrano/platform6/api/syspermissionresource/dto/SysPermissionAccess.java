/*
 * Carries one access rule of a data-permission resource as it comes from the back-end service,
 * with every value as a string.
 */
package ixrano.platform6.api.syspermissionresource.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 数据权限资源的访问规则：type 0 个人、1 部门领导、2 跨部门领导、3 全局；access* 为逗号分隔的id
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SysPermissionAccess implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set, like every field here; nothing checks that ids are present.
     */
    private String id;
    private String parentId;
    /**
     * A string, so compare it with "0" to "3" as text, not as numbers.
     */
    private String type;
    /**
     * For example, "u1,u2" split on commas gives two ids; an empty or null value gives none, and
     * no trimming is done here.
     */
    private String accessUser;
    private String accessDept;
    private String accessRole;
    private String accessGroup;
    private String accessPosition;
    /**
     * Stored and passed on as text; nothing here reads or checks it.
     */
    private String presql;
    private String logAppId;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getAccessUser()
    {
        return accessUser;
    }

    public void setAccessUser(String accessUser)
    {
        this.accessUser = accessUser;
    }

    public String getAccessDept()
    {
        return accessDept;
    }

    public void setAccessDept(String accessDept)
    {
        this.accessDept = accessDept;
    }

    public String getAccessRole()
    {
        return accessRole;
    }

    public void setAccessRole(String accessRole)
    {
        this.accessRole = accessRole;
    }

    public String getAccessGroup()
    {
        return accessGroup;
    }

    public void setAccessGroup(String accessGroup)
    {
        this.accessGroup = accessGroup;
    }

    public String getAccessPosition()
    {
        return accessPosition;
    }

    public void setAccessPosition(String accessPosition)
    {
        this.accessPosition = accessPosition;
    }

    public String getPresql()
    {
        return presql;
    }

    public void setPresql(String presql)
    {
        this.presql = presql;
    }

    public String getLogAppId()
    {
        return logAppId;
    }

    public void setLogAppId(String logAppId)
    {
        this.logAppId = logAppId;
    }
}
