/*
 * Holds one profile option as plain String properties with getters and setters, and is
 * Serializable. ProfileSubDTO pairs it with its ProfileValueDTO rows as one unit.
 */
package ixrano.platform6.api.sysprofile.dto;

import java.io.Serializable;

/**
 * 配置项
 */
public class ProfileDTO implements Serializable
{
    /**
     * Fixed serialization version; changing it makes data serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * SysProfileAPIImpl reads option rows as maps with these same key names. It matches
     * profileOptionCode exactly and sends the id value in the getSubByPid path to load that
     * option's values.
     */
    private String id;
    /** 唯一 */
    private String profileOptionCode;
    private String profileOptionName;
    private String description;
    /** 1 有效 */
    private String validFlag;
    /** PLATFORM_YES_NO_FLAG 代码 */
    private String ynMultiValue;
    private String usageModifier;
    private String sysApplicationId;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getProfileOptionCode()
    {
        return profileOptionCode;
    }

    public void setProfileOptionCode(String profileOptionCode)
    {
        this.profileOptionCode = profileOptionCode;
    }

    public String getProfileOptionName()
    {
        return profileOptionName;
    }

    public void setProfileOptionName(String profileOptionName)
    {
        this.profileOptionName = profileOptionName;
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

    public String getYnMultiValue()
    {
        return ynMultiValue;
    }

    public void setYnMultiValue(String ynMultiValue)
    {
        this.ynMultiValue = ynMultiValue;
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
}
