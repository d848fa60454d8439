package ixrano.platform6.api.eform;

import ixrano.platform6.api.syspermissionresource.dto.SysPermissionResource;
import ixrano.platform6.api.sysresource.dto.SysResource;

import java.util.List;

/**
 * 电子表单接口.
 */
public interface EformAPI
{
    /** 表单页面的组件资源. */
    List<SysResource> getEformResource(String tableName, String appId);

    /** 表单页面的数据权限资源，不为null. */
    List<SysPermissionResource> getEformDataResource(String tableName, String menuId);
}
