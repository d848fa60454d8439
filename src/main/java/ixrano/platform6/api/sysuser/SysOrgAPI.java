package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysOrg;
import ixrano.platform6.api.sysuser.dto.SysOrgTl;

import java.util.List;

/**
 * 组织接口. 带NoFilter的方法包含无效组织，其余只含有效组织（validFlag为"1"）.
 */
public interface SysOrgAPI
{
    /** 按id取组织，不存在时为null. */
    SysOrg getSysOrgBySysOrgId(String id);

    /** 组织名称，不存在时为null. */
    String getSysOrgNameBySysOrgId(String id, String languageCode);

    /** 组织名称信息，不存在时为null. */
    SysOrgTl getSysOrgTl(String id, String languageCode);

    /** 下级有效组织，"-1"为顶级. */
    List<SysOrg> getSubSysOrgListBySysOrgId(String parentOrgId);

    /** 下级组织，"-1"为顶级. */
    List<SysOrg> getSubSysOrgListBySysOrgIdNoFilter(String parentOrgId);

    /** 全部组织. */
    List<SysOrg> getAllSysOrgList();

    /** 该组织及其全部上级组织的id，以separator连接. */
    String getAllParentSysOrgIdBySysOrgId(String orgId, String separator);
}
