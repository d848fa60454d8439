/*
 * Serializable role record: code and name, description, organisation identity, owning application
 * and validity flag, plus usageModifier and roleType. Accessors are unchecked and store values as
 * given.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

/**
 * 角色.
 */
public class SysRole implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * SysRoleAPI looks roles up by this code together with sysApplicationId, and checkRoleCode
     * tests whether a code is already taken.
     */
    private String roleCode;
    private String roleName;
    private String desc;
    private String orgIdentity;
    private String sysApplicationId;
    private String usageModifier;
    /**
     * getSysRoleById returns null for invalid roles, while getSysRoleByIdNoFilter still returns
     * them, so a null from the first does not prove the role is absent.
     */
    private String validFlag;
    private String roleType;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getRoleCode()
    {
        return roleCode;
    }

    public void setRoleCode(String roleCode)
    {
        this.roleCode = roleCode;
    }

    public String getRoleName()
    {
        return roleName;
    }

    public void setRoleName(String roleName)
    {
        this.roleName = roleName;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public String getOrgIdentity()
    {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity)
    {
        this.orgIdentity = orgIdentity;
    }

    public String getSysApplicationId()
    {
        return sysApplicationId;
    }

    public void setSysApplicationId(String sysApplicationId)
    {
        this.sysApplicationId = sysApplicationId;
    }

    public String getUsageModifier()
    {
        return usageModifier;
    }

    public void setUsageModifier(String usageModifier)
    {
        this.usageModifier = usageModifier;
    }

    public String getValidFlag()
    {
        return validFlag;
    }

    public void setValidFlag(String validFlag)
    {
        this.validFlag = validFlag;
    }

    public String getRoleType()
    {
        return roleType;
    }

    public void setRoleType(String roleType)
    {
        this.roleType = roleType;
    }
}
