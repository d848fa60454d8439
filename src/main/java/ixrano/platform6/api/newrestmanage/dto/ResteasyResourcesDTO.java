/*
 * A REST resource as four plain strings: id, name, the systemId of its owning system, and an
 * orgId.
 */
package ixrano.platform6.api.newrestmanage.dto;

/**
 * A REST resource registered under a REST system (systemId); orgId is copied from the system.
 */
public class ResteasyResourcesDTO
{
    private String id;
    private String name;
    private String systemId;
    /**
     * Set on its own; changing systemId does not refresh this value from the new system.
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

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getSystemId()
    {
        return systemId;
    }

    public void setSystemId(String systemId)
    {
        this.systemId = systemId;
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
