/*
 * Describes one connection type as id, parentId, name and code strings; types form a tree, with
 * each parentId naming another type's id.
 */
package ixrano.platform6.api.connectcenter;

/**
 * A node of the connection-type tree; parentId "-1" marks a top-level type.
 */
public class ConnectType
{
    private String id;
    /**
     * Nothing here checks that a type with this id exists.
     */
    private String parentId;
    private String name;
    private String code;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }
}
