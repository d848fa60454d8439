package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysDeptTl;

import java.util.List;

/**
 * 部门接口. 带NoFilter的方法包含无效部门，其余只含有效部门（validFlag为"1"）.
 */
public interface SysDeptAPI
{
    /** 按id取部门，不存在时为null. */
    SysDept getSysDeptBySysDeptId(String id);

    /** 部门名称，id为空或不存在时为null. */
    String getSysDeptNameBySysDeptId(String id, String languageCode);

    /** 部门名称信息，不存在时为null. */
    SysDeptTl getSysDeptTl(String id, String languageCode);

    /** 部门名称信息，不存在时为null. */
    SysDeptTl getSysDeptTlWithoutLanguageCode(String id);

    /** 全部部门. */
    List<SysDept> getAllSysDeptList();

    /** 组织下的顶级有效部门. */
    List<SysDept> getSubSysDeptsByOrgId(String orgId);

    /** 组织下的顶级部门. */
    List<SysDept> getSubSysDeptsByOrgIdNoFilter(String orgId);

    /** 下级有效部门. */
    List<SysDept> getSubSysDeptListBySysDeptId(String deptId);

    /** 下级部门. */
    List<SysDept> getSubSysDeptListBySysDeptIdNoFilter(String deptId);
}
