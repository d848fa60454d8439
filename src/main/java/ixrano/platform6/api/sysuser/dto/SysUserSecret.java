/*
 * Serializable bean tying a user to a secrecy level within one organization, with every value held
 * as a string and no validation.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

/**
 * 用户在组织中的密级.
 */
public class SysUserSecret implements Serializable
{
    /**
     * Fixed at 1 so that serialized instances stay readable by peers holding the same field set.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String orgId;
    /**
     * A String, so any ordering of levels must be done by the caller.
     */
    private String secretLevel;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getOrgId()
    {
        return orgId;
    }

    public void setOrgId(String orgId)
    {
        this.orgId = orgId;
    }

    public String getSecretLevel()
    {
        return secretLevel;
    }

    public void setSecretLevel(String secretLevel)
    {
        this.secretLevel = secretLevel;
    }
}
