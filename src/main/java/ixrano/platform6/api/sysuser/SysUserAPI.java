package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysUser;

import java.util.List;

/**
 * 用户接口.
 */
public interface SysUserAPI
{
    /** 全部用户. */
    List<SysUser> getAllSysUsers();

    /** 按id取用户，不存在时为null. */
    SysUser getSysUserById(String id);

    /** 按登录名取用户，不存在时为null. */
    SysUser getSysUserByLoginName(String loginName);

    /** 用户姓名，id为空或不存在时为null. */
    String getSysUserNameById(String id);

    /** 更新用户（只写非空字段），不发变更事件. */
    void updateSysUserNotEvent(SysUser sysUser);
}
