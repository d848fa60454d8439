/*
 * Pairs one ProfileDTO with its per-level ProfileValueDTO list, through plain getters and setters.
 */
package ixrano.platform6.api.sysprofile.dto;

import java.io.Serializable;
import java.util.List;

/**
 * XML 导出导入单元：一个配置项及其值
 */
public class ProfileSubDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private ProfileDTO profile;
    /**
     * Stays null until set, and the setter keeps the given list itself rather than a copy.
     */
    private List<ProfileValueDTO> profileValues;

    public ProfileDTO getProfile()
    {
        return profile;
    }

    public void setProfile(ProfileDTO profile)
    {
        this.profile = profile;
    }

    public List<ProfileValueDTO> getProfileValues()
    {
        return profileValues;
    }

    public void setProfileValues(List<ProfileValueDTO> profileValues)
    {
        this.profileValues = profileValues;
    }
}
