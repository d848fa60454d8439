package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysUserDeptPosition;

import java.util.List;

/**
 * 用户部门岗位关系接口.
 */
public interface SysUserDeptPositionAPI
{
    /** 用户主部门id，没有时为null. */
    String getChiefDeptIdBySysUserId(String userId);

    /** 用户所在的部门. */
    List<SysDept> getSysDeptListBySysUserId(String userId);

    /** 全部用户的主部门关系. */
    List<SysUserDeptPosition> getAllChiefUDPRelations();
}
