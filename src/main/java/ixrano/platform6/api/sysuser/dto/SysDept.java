/*
 * Serializable department record: identity and code, placement in the hierarchy through orgId and
 * parentDeptId, a validity flag, display text with the language it is written in, and contact
 * details. All members are plain accessors with no checks, so keeping linked fields such as
 * parentDeptId and parentDeptName consistent is up to whoever fills the object.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

/**
 * 部门.
 */
public class SysDept implements Serializable
{
    /**
     * Fixed at 1; changing it makes previously serialized departments fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String deptName;
    private String deptCode;
    /**
     * orgId and orgIdentity are separate fields and neither is derived from the other here.
     */
    private String orgId;
    private String orgIdentity;
    private String parentDeptId;
    /**
     * A copied name kept beside parentDeptId; renaming the parent does not update it through this
     * object.
     */
    private String parentDeptName;
    /**
     * SysDeptAPI counts a department as valid when this is "1", and only its NoFilter lookups
     * return the others.
     */
    private String validFlag;
    private String tlId;
    private String deptAlias;
    private String deptType;
    private String deptDesc;
    private String deptPlace;
    /**
     * deptName, deptDesc, deptPlace and sysLanguageCode share their names with SysDeptTl, which
     * holds the same text per language; sysLanguageCode records which language these copies are
     * in.
     */
    private String sysLanguageCode;
    private String fax;
    private String email;
    private String workCalendarId;
    private String post;
    private String tel;
    /**
     * Boxed Integer, so departments without an order hold null; sorting code must handle that
     * before unboxing.
     */
    private Integer orderBy;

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

    public String getDeptCode()
    {
        return deptCode;
    }

    public void setDeptCode(String deptCode)
    {
        this.deptCode = deptCode;
    }

    public String getOrgId()
    {
        return orgId;
    }

    public void setOrgId(String orgId)
    {
        this.orgId = orgId;
    }

    public String getOrgIdentity()
    {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity)
    {
        this.orgIdentity = orgIdentity;
    }

    public String getParentDeptId()
    {
        return parentDeptId;
    }

    public void setParentDeptId(String parentDeptId)
    {
        this.parentDeptId = parentDeptId;
    }

    public String getParentDeptName()
    {
        return parentDeptName;
    }

    public void setParentDeptName(String parentDeptName)
    {
        this.parentDeptName = parentDeptName;
    }

    public String getValidFlag()
    {
        return validFlag;
    }

    /**
     * Takes any string; callers set "1" for a department the filtered lookups should return.
     */
    public void setValidFlag(String validFlag)
    {
        this.validFlag = validFlag;
    }

    public String getTlId()
    {
        return tlId;
    }

    public void setTlId(String tlId)
    {
        this.tlId = tlId;
    }

    public String getDeptAlias()
    {
        return deptAlias;
    }

    public void setDeptAlias(String deptAlias)
    {
        this.deptAlias = deptAlias;
    }

    public String getDeptType()
    {
        return deptType;
    }

    public void setDeptType(String deptType)
    {
        this.deptType = deptType;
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

    public String getFax()
    {
        return fax;
    }

    public void setFax(String fax)
    {
        this.fax = fax;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getWorkCalendarId()
    {
        return workCalendarId;
    }

    public void setWorkCalendarId(String workCalendarId)
    {
        this.workCalendarId = workCalendarId;
    }

    public String getPost()
    {
        return post;
    }

    public void setPost(String post)
    {
        this.post = post;
    }

    public String getTel()
    {
        return tel;
    }

    public void setTel(String tel)
    {
        this.tel = tel;
    }

    public Integer getOrderBy()
    {
        return orderBy;
    }

    public void setOrderBy(Integer orderBy)
    {
        this.orderBy = orderBy;
    }
}
