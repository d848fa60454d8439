package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysRole;

import java.util.List;

/**
 * 角色接口.
 */
public interface SysRoleAPI
{
    /** 按id取有效角色，不存在或无效时为null. */
    SysRole getSysRoleById(String id);

    /** 按id取角色（含无效），不存在时为null. */
    SysRole getSysRoleByIdNoFilter(String id);

    /** 角色名称，不存在时为null. */
    String getSysRoleNameById(String id);

    /** 该角色编码是否已存在. */
    Boolean checkRoleCode(String roleCode);

    /** 按角色编码和应用取角色，不存在时为null. */
    SysRole getSysRoleByRoleCodeAndAppId(String roleCode, String appId);

    /** 全部角色. */
    List<SysRole> getAllSysRoles();

    /** 用户在该应用下的有效角色. */
    List<SysRole> getRolesByUserId(String userId, String appId);

    /** 该用户是否为管理员. */
    boolean isAdministratorByUserId(String userId);
}
