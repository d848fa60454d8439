/*
 * Serializable position record with id, code, name and orgIdentity, set and read through plain
 * accessors.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

/**
 * 岗位.
 */
public class SysPosition implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * SysPositionAPI checks for positions and resolves their ids by this code, so it serves as a
     * lookup key even though this class does not enforce uniqueness.
     */
    private String positionCode;
    private String positionName;
    private String orgIdentity;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getPositionCode()
    {
        return positionCode;
    }

    public void setPositionCode(String positionCode)
    {
        this.positionCode = positionCode;
    }

    public String getPositionName()
    {
        return positionName;
    }

    public void setPositionName(String positionName)
    {
        this.positionName = positionName;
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
