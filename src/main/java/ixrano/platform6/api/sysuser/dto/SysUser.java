/*
 * Serializable user record that combines account data (login name, status, lock flag, password
 * date) with copied organisational details such as department name, position name and organisation
 * identity name. Every member is a plain accessor. Flags are strings, and nothing checks a field
 * or derives one field from another.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户.
 */
public class SysUser implements Serializable
{
    /**
     * Fixed at 1 for Java serialization of users; changing it stops older serialized forms from
     * loading.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String no;
    /**
     * SecurityUtil.isAdministrator compares this value with the platform.admin.loginName property,
     * or with "admin" when that property is unset, and SysUserAPI can look a user up by it.
     */
    private String loginName;
    private String name;
    /**
     * deptId and deptName are stored independently; updating one does not change the other.
     */
    private String deptId;
    private String deptName;
    private String status;
    /**
     * String flag; test its value with equals, since nothing converts it to a boolean.
     */
    private String userLocked;
    private String sex;
    private String secretLevel;
    private String consoleType;
    private String isManager;
    /**
     * Kept as a string; SysUserDeptPositionAPI offers a separate chief-department lookup by user
     * id.
     */
    private String isChiefDept;
    private String positionName;
    private String orgIdentityName;
    private String languageCode;
    /**
     * The getter and setter hand over the same Date instance without copying it, so changing a
     * returned Date changes this user.
     */
    private Date lastPasswordDate;
    private String attribute05;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getNo()
    {
        return no;
    }

    public void setNo(String no)
    {
        this.no = no;
    }

    public String getLoginName()
    {
        return loginName;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Setting null is not enough to clear a field through SysUserAPI.updateSysUserNotEvent, which
     * writes only non-empty fields.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public String getDeptId()
    {
        return deptId;
    }

    public void setDeptId(String deptId)
    {
        this.deptId = deptId;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getUserLocked()
    {
        return userLocked;
    }

    public void setUserLocked(String userLocked)
    {
        this.userLocked = userLocked;
    }

    public String getSex()
    {
        return sex;
    }

    public void setSex(String sex)
    {
        this.sex = sex;
    }

    public String getSecretLevel()
    {
        return secretLevel;
    }

    public void setSecretLevel(String secretLevel)
    {
        this.secretLevel = secretLevel;
    }

    public String getConsoleType()
    {
        return consoleType;
    }

    public void setConsoleType(String consoleType)
    {
        this.consoleType = consoleType;
    }

    public String getIsManager()
    {
        return isManager;
    }

    public void setIsManager(String isManager)
    {
        this.isManager = isManager;
    }

    public String getIsChiefDept()
    {
        return isChiefDept;
    }

    public void setIsChiefDept(String isChiefDept)
    {
        this.isChiefDept = isChiefDept;
    }

    public String getPositionName()
    {
        return positionName;
    }

    public void setPositionName(String positionName)
    {
        this.positionName = positionName;
    }

    public String getOrgIdentityName()
    {
        return orgIdentityName;
    }

    public void setOrgIdentityName(String orgIdentityName)
    {
        this.orgIdentityName = orgIdentityName;
    }

    public String getLanguageCode()
    {
        return languageCode;
    }

    public void setLanguageCode(String languageCode)
    {
        this.languageCode = languageCode;
    }

    public Date getLastPasswordDate()
    {
        return lastPasswordDate;
    }

    public void setLastPasswordDate(Date lastPasswordDate)
    {
        this.lastPasswordDate = lastPasswordDate;
    }

    public String getAttribute05()
    {
        return attribute05;
    }

    public void setAttribute05(String attribute05)
    {
        this.attribute05 = attribute05;
    }
}
