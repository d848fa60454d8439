/*
 * Serializable holder for one code under a lookup type: its parent type id, the code, its name and
 * description, a valid flag with a display-only alias, and the language that the name is in. There
 * are only accessors, and nothing keeps validFlagAlias in step with validFlag.
 */
package ixrano.platform6.api.syslookup.dto;

import java.io.Serializable;

/**
 * 通用代码类型下的一个代码
 */
public class LookupDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Refers to the parent type by id only, not by object reference.
     */
    private String sysLookupTypeId;
    private String lookupCode;
    private String lookupName;
    private String description;
    private String validFlag;
    /** validFlag 的显示名，只用于显示 */
    private String validFlagAlias;
    /**
     * Language that lookupName and description are written in.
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

    public String getSysLookupTypeId()
    {
        return sysLookupTypeId;
    }

    public void setSysLookupTypeId(String sysLookupTypeId)
    {
        this.sysLookupTypeId = sysLookupTypeId;
    }

    public String getLookupCode()
    {
        return lookupCode;
    }

    public void setLookupCode(String lookupCode)
    {
        this.lookupCode = lookupCode;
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

    public String getValidFlag()
    {
        return validFlag;
    }

    public void setValidFlag(String validFlag)
    {
        // Changing validFlag leaves validFlagAlias as it was, so set both together when building
        // display rows.
        this.validFlag = validFlag;
    }

    public String getValidFlagAlias()
    {
        return validFlagAlias;
    }

    public void setValidFlagAlias(String validFlagAlias)
    {
        this.validFlagAlias = validFlagAlias;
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
