/*
 * A single row type that can carry either an organisation or a department, merging the fields of
 * SysOrg and SysDept. Neutral names such as code, name, desc, place and parentId stand in for
 * their org- or dept-prefixed counterparts. Fields that belong to only one of the two, such as
 * deptAlias or responsibleDeptId, sit beside them. Nothing in the class ties any field to the type
 * value or checks it.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

/**
 * 组织部门表格行.
 */
public class SysOrgDeptVo implements Serializable
{
    /**
     * Fixed at 1 for Java serialization; changing it breaks reading of earlier serialized rows.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Free text in this class; no values are defined or checked here, so whatever fills the row
     * decides what marks an organisation or a department.
     */
    private String type;
    private String id;
    /**
     * Generic code, corresponding to orgCode in SysOrg and deptCode in SysDept.
     */
    private String code;
    private String orgId;
    private String fax;
    private String email;
    private String workCalendarId;
    private String sysLanguageCode;
    private String name;
    /**
     * Named desc and place where SysDeptTl uses deptDesc and deptPlace and SysOrgTl uses orgDesc
     * and orgPlace; SysOrg itself has neither field.
     */
    private String desc;
    private String place;
    private String post;
    private String tel;
    private String validFlag;
    /**
     * One parent field for both kinds: it takes the place of parentOrgId in SysOrg and
     * parentDeptId in SysDept, so what it refers to depends on type.
     */
    private String parentId;
    private String tlId;
    private String responsibleDeptId;
    /**
     * Display name paired with responsibleDeptId; nothing here derives it, so it must be set
     * separately and can fall out of step with the id.
     */
    private String responsibleDeptName;
    private String deptAlias;
    private String deptType;
    /**
     * Boxed Integer, null when unset; sorting code must check for null before unboxing.
     */
    private Integer orderBy;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getOrgId()
    {
        return orgId;
    }

    public void setOrgId(String orgId)
    {
        this.orgId = orgId;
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

    public String getSysLanguageCode()
    {
        return sysLanguageCode;
    }

    public void setSysLanguageCode(String sysLanguageCode)
    {
        this.sysLanguageCode = sysLanguageCode;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public String getPlace()
    {
        return place;
    }

    public void setPlace(String place)
    {
        this.place = place;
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

    public String getValidFlag()
    {
        return validFlag;
    }

    public void setValidFlag(String validFlag)
    {
        this.validFlag = validFlag;
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    public String getTlId()
    {
        return tlId;
    }

    public void setTlId(String tlId)
    {
        this.tlId = tlId;
    }

    public String getResponsibleDeptId()
    {
        return responsibleDeptId;
    }

    public void setResponsibleDeptId(String responsibleDeptId)
    {
        this.responsibleDeptId = responsibleDeptId;
    }

    public String getResponsibleDeptName()
    {
        return responsibleDeptName;
    }

    public void setResponsibleDeptName(String responsibleDeptName)
    {
        this.responsibleDeptName = responsibleDeptName;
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

    public Integer getOrderBy()
    {
        return orderBy;
    }

    public void setOrderBy(Integer orderBy)
    {
        this.orderBy = orderBy;
    }
}
