/*
 * Serializable translation row that gives one lookup type's name and description in one language,
 * tied to the type through sysLookupTypeId.
 */
package ixrano.platform6.api.syslookup.dto;

import java.io.Serializable;

/**
 * 通用代码类型名称的一种语言的翻译
 */
public class LookupTypeTlDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Holds the id of the type being translated.
     */
    private String sysLookupTypeId;
    /**
     * Language of lookupTypeName and description in this row.
     */
    private String sysLanguageCode;
    private String lookupTypeName;
    private String description;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getSysLookupTypeId()
    {
        return sysLookupTypeId;
    }

    public void setSysLookupTypeId(String sysLookupTypeId)
    {
        this.sysLookupTypeId = sysLookupTypeId;
    }

    public String getSysLanguageCode()
    {
        return sysLanguageCode;
    }

    public void setSysLanguageCode(String sysLanguageCode)
    {
        this.sysLanguageCode = sysLanguageCode;
    }

    public String getLookupTypeName()
    {
        return lookupTypeName;
    }

    public void setLookupTypeName(String lookupTypeName)
    {
        // Stored as given; a null or empty name is not rejected.
        this.lookupTypeName = lookupTypeName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
