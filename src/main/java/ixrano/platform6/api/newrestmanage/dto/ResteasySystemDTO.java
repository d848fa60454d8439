/*
 * A REST system as id, systemName and orgId strings; a resource belongs here when its systemId
 * equals this id.
 */
package ixrano.platform6.api.newrestmanage.dto;

/**
 * A REST system, the owner of REST resources.
 */
public class ResteasySystemDTO
{
    private String id;
    private String systemName;
    /**
     * Nothing here pushes a change of this value to resources that already hold a copy.
     */
    private String orgId;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getSystemName()
    {
        return systemName;
    }

    public void setSystemName(String systemName)
    {
        this.systemName = systemName;
    }

    public String getOrgId()
    {
        return orgId;
    }

    public void setOrgId(String orgId)
    {
        this.orgId = orgId;
    }
}
