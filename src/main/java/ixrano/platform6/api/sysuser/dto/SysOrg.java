/*
 * Serializable organisation record: identity and code, parent link, validity flag, contact
 * details, a responsible department and sort order. Accessors store and return values unchanged
 * with no checks. The organisation's description and place are not here; they live only in
 * SysOrgTl and SysOrgDeptVo.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

/**
 * 组织.
 */
public class SysOrg implements Serializable
{
    /**
     * Fixed at 1 so serialized organisations stay readable while compatible changes are made.
     */
    private static final long serialVersionUID = 1L;

    /**
     * SysOrgAPI.getAllParentSysOrgIdBySysOrgId joins this id with the ids of every ancestor using
     * a caller-chosen separator.
     */
    private String id;
    private String orgName;
    private String orgIdentity;
    /**
     * SysOrgAPI's child lookups accept "-1" to ask for top-level organisations instead of a real
     * parent id.
     */
    private String parentOrgId;
    private String isMulOrg;
    /**
     * SysOrgAPI treats "1" as valid; only its NoFilter lookup returns organisations with any other
     * value.
     */
    private String validFlag;
    private String orgCode;
    private String fax;
    private String email;
    private String workCalendarId;
    private String post;
    private String tel;
    /**
     * Holds a department id; the matching name is not kept here, unlike SysOrgDeptVo, which has
     * responsibleDeptName beside it.
     */
    private String responsibleDeptId;
    /**
     * Boxed, so it is null when no order was set.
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

    public String getOrgName()
    {
        return orgName;
    }

    public void setOrgName(String orgName)
    {
        this.orgName = orgName;
    }

    public String getOrgIdentity()
    {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity)
    {
        this.orgIdentity = orgIdentity;
    }

    public String getParentOrgId()
    {
        return parentOrgId;
    }

    public void setParentOrgId(String parentOrgId)
    {
        this.parentOrgId = parentOrgId;
    }

    public String getIsMulOrg()
    {
        return isMulOrg;
    }

    public void setIsMulOrg(String isMulOrg)
    {
        this.isMulOrg = isMulOrg;
    }

    public String getValidFlag()
    {
        return validFlag;
    }

    public void setValidFlag(String validFlag)
    {
        this.validFlag = validFlag;
    }

    public String getOrgCode()
    {
        return orgCode;
    }

    public void setOrgCode(String orgCode)
    {
        this.orgCode = orgCode;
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

    public String getResponsibleDeptId()
    {
        return responsibleDeptId;
    }

    public void setResponsibleDeptId(String responsibleDeptId)
    {
        this.responsibleDeptId = responsibleDeptId;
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
