/*
 * Translated position name keyed by id; it holds no language code, even though
 * SysPositionAPI.getSysPositionTl takes one, so the caller must remember which language it asked
 * for.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

/**
 * 岗位多语言信息.
 */
public class SysPositionTl implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String positionName;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getPositionName()
    {
        return positionName;
    }

    public void setPositionName(String positionName)
    {
        this.positionName = positionName;
    }
}
