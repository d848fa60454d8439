/*
 * Carries the password settings shown on the change-own-password page as plain strings, together
 * with the display name of the secret level they belong to. It holds no logic and only carries
 * values.
 */
package ixrano.platform6.api.syspassword.dto;

import java.io.Serializable;

/**
 * 修改本人密码页的密码策略.
 */
public class ChangeSelfPasswordVo implements Serializable
{
    /**
     * Fixed so that serialised copies stay readable across compatible field changes; changing it
     * makes older serialised forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every setting is text, so a reader that needs a number or a flag must parse it and handle
     * null.
     */
    private String intensity;
    private String distinctBefore;
    private String difference;
    /**
     * Held as a String, like minlength; comparing the two as text would order "10" before "9", so
     * parse them before comparing.
     */
    private String maxlength;
    private String minlength;
    private String modifyDefault;
    private String howLongModify;
    private String sysPsw;
    /**
     * A display name, not a code, for the level whose settings these are.
     */
    private String secretLevelName;

    public String getIntensity()
    {
        return intensity;
    }

    public void setIntensity(String intensity)
    {
        this.intensity = intensity;
    }

    public String getDistinctBefore()
    {
        return distinctBefore;
    }

    public void setDistinctBefore(String distinctBefore)
    {
        this.distinctBefore = distinctBefore;
    }

    public String getDifference()
    {
        return difference;
    }

    public void setDifference(String difference)
    {
        this.difference = difference;
    }

    public String getMaxlength()
    {
        return maxlength;
    }

    public void setMaxlength(String maxlength)
    {
        this.maxlength = maxlength;
    }

    public String getMinlength()
    {
        return minlength;
    }

    public void setMinlength(String minlength)
    {
        this.minlength = minlength;
    }

    public String getModifyDefault()
    {
        return modifyDefault;
    }

    public void setModifyDefault(String modifyDefault)
    {
        this.modifyDefault = modifyDefault;
    }

    public String getHowLongModify()
    {
        return howLongModify;
    }

    public void setHowLongModify(String howLongModify)
    {
        this.howLongModify = howLongModify;
    }

    public String getSysPsw()
    {
        return sysPsw;
    }

    public void setSysPsw(String sysPsw)
    {
        this.sysPsw = sysPsw;
    }

    public String getSecretLevelName()
    {
        return secretLevelName;
    }

    public void setSecretLevelName(String secretLevelName)
    {
        this.secretLevelName = secretLevelName;
    }
}
