/*
 * Serializable bean for one link between a user, a department and a position, with both flags kept
 * as strings; the user-department-position API returns lists of it deserialized from the sysuser
 * service's chief-relation endpoint.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

/**
 * 用户部门岗位关系.
 */
public class SysUserDeptPosition implements Serializable
{
    /**
     * Fixed at 1 so that serialized instances stay readable by peers holding the same field set.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String deptId;
    private String positionId;
    /**
     * Kept as a String, so any comparison against a flag value has to be a string comparison.
     */
    private String isChiefDept;
    private String isManager;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getDeptId()
    {
        return deptId;
    }

    public void setDeptId(String deptId)
    {
        this.deptId = deptId;
    }

    public String getPositionId()
    {
        return positionId;
    }

    public void setPositionId(String positionId)
    {
        this.positionId = positionId;
    }

    public String getIsChiefDept()
    {
        return isChiefDept;
    }

    public void setIsChiefDept(String isChiefDept)
    {
        this.isChiefDept = isChiefDept;
    }

    public String getIsManager()
    {
        return isManager;
    }

    public void setIsManager(String isManager)
    {
        this.isManager = isManager;
    }
}
