package ixrano.platform6.api.syspermissionresource.impl;

import ixrano.platform6.api.syspermissionresource.SysPermissionResourceAPI;

import org.springframework.stereotype.Service;

/**
 * 数据权限资源接口的实现.
 */
@Service
public class SysPermissionResourceAPIImpl implements SysPermissionResourceAPI
{
}
