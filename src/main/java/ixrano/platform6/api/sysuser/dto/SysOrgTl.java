/*
 * Per-language text for one organisation: name, description and place, with the language code they
 * are in. SysOrgAPI.getSysOrgTl returns it by id and language. SysOrg carries only orgName, so the
 * description and place are found here and in SysOrgDeptVo.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

/**
 * 组织多语言信息.
 */
public class SysOrgTl implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String orgName;
    private String orgDesc;
    private String orgPlace;
    /**
     * May be null; the class does not check it against the code used for the lookup.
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

    public String getOrgName()
    {
        return orgName;
    }

    public void setOrgName(String orgName)
    {
        this.orgName = orgName;
    }

    public String getOrgDesc()
    {
        return orgDesc;
    }

    public void setOrgDesc(String orgDesc)
    {
        this.orgDesc = orgDesc;
    }

    public String getOrgPlace()
    {
        return orgPlace;
    }

    public void setOrgPlace(String orgPlace)
    {
        this.orgPlace = orgPlace;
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
