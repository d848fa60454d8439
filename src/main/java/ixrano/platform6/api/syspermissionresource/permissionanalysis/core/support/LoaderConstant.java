/*
 * Gives implementing classes six service beans as constants fetched from SpringFactory.
 */
package ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support;

import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysGroupAPI;
import ixrano.platform6.api.sysuser.SysPositionAPI;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.core.spring.SpringFactory;

/**
 * 各接口的Spring bean，供实现本接口的控制器直接使用（首次读取时取得）.
 */
public interface LoaderConstant
{
    /**
     * Interface fields are static and are initialized together when any one is first read, so
     * SpringFactory must already hold all six beans by then. A failure at that point leaves the
     * whole interface unusable for the rest of the run.
     */
    SysDeptAPI sysDeptLoader = SpringFactory.getBean(SysDeptAPI.class);

    SysUserAPI sysUserLoader = SpringFactory.getBean(SysUserAPI.class);

    SysRoleAPI sysRoleLoader = SpringFactory.getBean(SysRoleAPI.class);

    SysPositionAPI sysPositionLoader = SpringFactory.getBean(SysPositionAPI.class);

    SysGroupAPI sysGroupLoader = SpringFactory.getBean(SysGroupAPI.class);

    SysLookupAPI sysLookupLoader = SpringFactory.getBean(SysLookupAPI.class);
}
