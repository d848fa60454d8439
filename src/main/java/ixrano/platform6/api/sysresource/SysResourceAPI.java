package ixrano.platform6.api.sysresource;

import ixrano.platform6.api.sysresource.dto.SysResource;

/**
 * 资源接口.
 */
public interface SysResourceAPI
{
    /** 菜单的资源，没有时为null. */
    SysResource getSysResourceById(String menuId);
}
