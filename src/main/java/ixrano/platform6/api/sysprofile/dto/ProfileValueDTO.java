/*
 * Holds one value of a profile option at one level, as String properties with getters and setters.
 */
package ixrano.platform6.api.sysprofile.dto;

import java.io.Serializable;

/**
 * 配置项在一个层级上的值
 */
public class ProfileValueDTO implements Serializable
{
    /**
     * Fixed serialization version; changing it makes data serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String sysProfileOptionsId;
    /** 1 地点，2 应用，3 角色，4 用户，5 部门 */
    private String profileLevelCode;
    /** 该层级上的 id，地点为 1 */
    private String levelValue;
    /** levelValue 的显示名，只用于显示 */
    private String levelValueAlias;
    /** 配置值 */
    private String profileValue;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getSysProfileOptionsId()
    {
        return sysProfileOptionsId;
    }

    public void setSysProfileOptionsId(String sysProfileOptionsId)
    {
        this.sysProfileOptionsId = sysProfileOptionsId;
    }

    /**
     * SysProfileAPIImpl reads value rows as maps with these key names. A profileLevelCode of "2"
     * whose levelValue equals the appId wins at once; otherwise the last row with code "1"
     * supplies profileValue, and other levels are not consulted there.
     */
    public String getProfileLevelCode()
    {
        return profileLevelCode;
    }

    public void setProfileLevelCode(String profileLevelCode)
    {
        this.profileLevelCode = profileLevelCode;
    }

    public String getLevelValue()
    {
        return levelValue;
    }

    public void setLevelValue(String levelValue)
    {
        this.levelValue = levelValue;
    }

    public String getLevelValueAlias()
    {
        return levelValueAlias;
    }

    public void setLevelValueAlias(String levelValueAlias)
    {
        this.levelValueAlias = levelValueAlias;
    }

    public String getProfileValue()
    {
        return profileValue;
    }

    public void setProfileValue(String profileValue)
    {
        this.profileValue = profileValue;
    }
}
