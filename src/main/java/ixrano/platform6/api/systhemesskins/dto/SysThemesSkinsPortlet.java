/*
 * Plain data record for one portal layout. Ownership is the pair resourceType and resourceId,
 * scoped by appId and orgIdentity, and a user's copy points at its source through systemDefinedId.
 * Every member is a bare getter or setter with no checks, so flags stay strings and null is
 * accepted for every field.
 */
package ixrano.platform6.api.systhemesskins.dto;

/**
 * A portal layout (门户配置) owned by a role or a user.
 */
public class SysThemesSkinsPortlet
{
    /** id */
    private String id;
    /** application */
    private String appId;
    /** organisation identity */
    private String orgIdentity;
    /** "1" role, "2" user */
    private String resourceType;
    /** id of the role or user */
    private String resourceId;
    /** name */
    private String portletName;
    /** code */
    private String portletCode;
    /** remark */
    private String memo;
    /** "1" = the owner's default layout */
    private String isDefault;
    /** order */
    private Integer orderBy;
    /** layout HTML */
    private String content;
    /** the layout a user's copy was taken from */
    private String systemDefinedId;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getOrgIdentity()
    {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity)
    {
        this.orgIdentity = orgIdentity;
    }

    /**
     * Returns the stored code as is; nothing here limits it to the two documented values, and
     * resourceId cannot be read without it.
     */
    public String getResourceType()
    {
        return resourceType;
    }

    public void setResourceType(String resourceType)
    {
        this.resourceType = resourceType;
    }

    public String getResourceId()
    {
        return resourceId;
    }

    public void setResourceId(String resourceId)
    {
        this.resourceId = resourceId;
    }

    public String getPortletName()
    {
        return portletName;
    }

    public void setPortletName(String portletName)
    {
        this.portletName = portletName;
    }

    public String getPortletCode()
    {
        return portletCode;
    }

    public void setPortletCode(String portletCode)
    {
        this.portletCode = portletCode;
    }

    public String getMemo()
    {
        return memo;
    }

    public void setMemo(String memo)
    {
        this.memo = memo;
    }

    /**
     * A string flag, so tests must compare against "1" with equals rather than treat it as a
     * boolean; it may be null.
     */
    public String getIsDefault()
    {
        return isDefault;
    }

    public void setIsDefault(String isDefault)
    {
        this.isDefault = isDefault;
    }

    /**
     * Boxed Integer, so it may be null, and unboxing it in a comparison would throw.
     */
    public Integer getOrderBy()
    {
        return orderBy;
    }

    public void setOrderBy(Integer orderBy)
    {
        this.orderBy = orderBy;
    }

    public String getContent()
    {
        return content;
    }

    /**
     * Keeps the layout HTML exactly as passed; this class does no parsing or escaping.
     */
    public void setContent(String content)
    {
        this.content = content;
    }

    public String getSystemDefinedId()
    {
        return systemDefinedId;
    }

    public void setSystemDefinedId(String systemDefinedId)
    {
        this.systemDefinedId = systemDefinedId;
    }
}
