/*
 * Serializable node of a lookup hierarchy tree. It is linked to its parent by parentId and to a
 * lookup type by the type's code rather than its id. It also records the language of typeValue and
 * the owning application.
 */
package ixrano.platform6.api.syslookup.dto;

import java.io.Serializable;

/**
 * 通用代码层级树的一个结点
 */
public class LookupHiberarchyDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    /** 上级结点 id，-1 为顶层 */
    private String parentId;
    /** 所属通用代码类型的编码 */
    private String lookupType;
    /** 同一上级下唯一 */
    private String typeKey;
    /** 显示文字 */
    private String typeValue;
    private String sysLanguageCode;
    private String sysApplicationId;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setParentId(String parentId)
    {
        // Stored as given. "-1" makes the node top-level; any other value refers to another node
        // by its id.
        this.parentId = parentId;
    }

    public String getLookupType()
    {
        return lookupType;
    }

    public void setLookupType(String lookupType)
    {
        this.lookupType = lookupType;
    }

    public String getTypeKey()
    {
        return typeKey;
    }

    public void setTypeKey(String typeKey)
    {
        // Uniqueness among siblings is a rule for callers to keep; this setter does not check it.
        this.typeKey = typeKey;
    }

    public String getTypeValue()
    {
        return typeValue;
    }

    public void setTypeValue(String typeValue)
    {
        this.typeValue = typeValue;
    }

    public String getSysLanguageCode()
    {
        return sysLanguageCode;
    }

    public void setSysLanguageCode(String sysLanguageCode)
    {
        this.sysLanguageCode = sysLanguageCode;
    }

    public String getSysApplicationId()
    {
        return sysApplicationId;
    }

    public void setSysApplicationId(String sysApplicationId)
    {
        this.sysApplicationId = sysApplicationId;
    }
}
