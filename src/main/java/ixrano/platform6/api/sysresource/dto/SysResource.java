/*
 * Holds one resource as String properties with getters and setters. Jackson ignores unknown JSON
 * properties, so SysResourceAPIImpl can read service replies that carry more fields than these.
 */
package ixrano.platform6.api.sysresource.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 资源：菜单的页面（value 为页面地址）或页面上受权限控制的组件
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SysResource implements Serializable
{
    /**
     * Fixed serialization version; changing it makes data serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String code;
    private String name;
    private String type;
    private String value;
    private String parentId;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }
}
