/*
 * Serializable holder for one lookup type. It holds the type code, a name and description in the
 * language given by sysLanguageCode, a valid flag and a usage modifier stored as codes of other
 * lookup types, and the owning application. It is the type half of SysLookupTypeIO.
 */
package ixrano.platform6.api.syslookup.dto;

import java.io.Serializable;

/**
 * 通用代码类型（名称为所取语言的名称）
 */
public class LookupTypeDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    /** 类型编码 */
    private String lookupType;
    /**
     * Name in the language of sysLanguageCode only.
     */
    private String lookupTypeName;
    private String description;
    /** PLATFORM_VALID_FLAG 代码 */
    private String validFlag;
    /** PLATFORM_USAGE_MODIFIER 代码 */
    private String usageModifier;
    /**
     * Owning application; SysLookupAPIImpl searches for types by this id together with the type
     * code.
     */
    private String sysApplicationId;
    private String sysLanguageCode;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getLookupType()
    {
        return lookupType;
    }

    public void setLookupType(String lookupType)
    {
        // SysLookupAPIImpl matches this code exactly and case-sensitively when it resolves a type.
        this.lookupType = lookupType;
    }

    public String getLookupTypeName()
    {
        return lookupTypeName;
    }

    public void setLookupTypeName(String lookupTypeName)
    {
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

    public String getValidFlag()
    {
        return validFlag;
    }

    public void setValidFlag(String validFlag)
    {
        this.validFlag = validFlag;
    }

    public String getUsageModifier()
    {
        return usageModifier;
    }

    public void setUsageModifier(String usageModifier)
    {
        this.usageModifier = usageModifier;
    }

    public String getSysApplicationId()
    {
        return sysApplicationId;
    }

    public void setSysApplicationId(String sysApplicationId)
    {
        this.sysApplicationId = sysApplicationId;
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
