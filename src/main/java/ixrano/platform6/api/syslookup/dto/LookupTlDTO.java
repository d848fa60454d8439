/*
 * Serializable translation row that gives one lookup code's name and description in one language,
 * tied to the code by sysLookupId.
 */
package ixrano.platform6.api.syslookup.dto;

import java.io.Serializable;

/**
 * 通用代码名称的一种语言的翻译
 */
public class LookupTlDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Holds the id of the code being translated.
     */
    private String sysLookupId;
    /**
     * Language of lookupName and description in this row.
     */
    private String sysLanguageCode;
    private String lookupName;
    private String description;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getSysLookupId()
    {
        return sysLookupId;
    }

    public void setSysLookupId(String sysLookupId)
    {
        this.sysLookupId = sysLookupId;
    }

    public String getSysLanguageCode()
    {
        return sysLanguageCode;
    }

    public void setSysLanguageCode(String sysLanguageCode)
    {
        this.sysLanguageCode = sysLanguageCode;
    }

    public String getLookupName()
    {
        return lookupName;
    }

    public void setLookupName(String lookupName)
    {
        this.lookupName = lookupName;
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
