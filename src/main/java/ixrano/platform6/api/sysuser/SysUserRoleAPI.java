package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.properties.PlatformConstant;

import java.util.List;

/**
 * 用户角色接口.
 */
public interface SysUserRoleAPI
{
    /** 用户是否拥有该固定角色. */
    boolean isHaveFiexedRole(String userId, PlatformConstant.FixedRole role);

    /** 拥有该角色编码的用户. */
    List<SysUser> getSysUserListBySysRoleCode(String roleCode);
}
