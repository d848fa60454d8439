/*
 * Per-language text for one department: name, description and place, tagged with sysLanguageCode.
 * SysDeptAPI returns it from lookups by id with or without a language code, and its field names
 * match SysDept so values can be copied one to one.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

/**
 * 部门多语言信息.
 */
public class SysDeptTl implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String deptName;
    private String deptDesc;
    private String deptPlace;
    /**
     * Names the language of the three text fields; it may be null, as nothing here requires it.
     */
    private String sysLanguageCode;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    public String getDeptDesc()
    {
        return deptDesc;
    }

    public void setDeptDesc(String deptDesc)
    {
        this.deptDesc = deptDesc;
    }

    public String getDeptPlace()
    {
        return deptPlace;
    }

    public void setDeptPlace(String deptPlace)
    {
        this.deptPlace = deptPlace;
    }

    public String getSysLanguageCode()
    {
        return sysLanguageCode;
    }

    public void setSysLanguageCode(String sysLanguageCode)
    {
        this.sysLanguageCode = sysLanguageCode;
    }
}
