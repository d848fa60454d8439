/*
 * Carries one data-permission resource as plain String properties with getters and setters. It is
 * Serializable, and Jackson skips JSON properties it does not know instead of failing, so extra
 * fields in a service reply do not break reading it.
 */
package ixrano.platform6.api.syspermissionresource.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 数据权限资源：菜单页面上的一个数据表格（parentId 为菜单id）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SysPermissionResource implements Serializable
{
    /**
     * Fixed at 1; changing it makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String parentId;
    /**
     * PermissionComponentUtil fills this with the id attribute of a page tag marked as a data
     * grid.
     */
    private String datagrid;
    /**
     * For scanned grids this is the value of the data-perm-grid attribute, not a separate display
     * name.
     */
    private String name;
    private String sql;
    private String isSecret;
    private String logAppId;
    private String orgIdentity;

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

    public String getDatagrid()
    {
        return datagrid;
    }

    public void setDatagrid(String datagrid)
    {
        this.datagrid = datagrid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getSql()
    {
        return sql;
    }

    public void setSql(String sql)
    {
        this.sql = sql;
    }

    public String getIsSecret()
    {
        return isSecret;
    }

    public void setIsSecret(String isSecret)
    {
        this.isSecret = isSecret;
    }

    public String getLogAppId()
    {
        return logAppId;
    }

    public void setLogAppId(String logAppId)
    {
        this.logAppId = logAppId;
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
