/*
 * Group name and description returned by the SysGroupAPI lookups; unlike the department and
 * organisation text classes it carries no language code, so callers must keep track of the code
 * they asked for.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

/**
 * 群组多语言信息.
 */
public class SysGroupTl implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String groupName;
    private String groupDesc;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public String getGroupDesc()
    {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc)
    {
        this.groupDesc = groupDesc;
    }
}
