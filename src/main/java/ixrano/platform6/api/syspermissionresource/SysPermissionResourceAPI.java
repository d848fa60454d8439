package ixrano.platform6.api.syspermissionresource;

/**
 * 数据权限资源接口（控制器经后台服务直接读写）.
 */
public interface SysPermissionResourceAPI
{
}
