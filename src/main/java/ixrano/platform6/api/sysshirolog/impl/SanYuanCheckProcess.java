/*
 * While sanYuanAPI reports the mode enabled, this blocks users holding any FixedRole from the
 * normal login entry. A non-empty sanyuanLog request parameter skips the check.
 */
package ixrano.platform6.api.sysshirolog.impl;

import ixrano.platform6.api.sanyuan.SanYuanAPI;
import ixrano.platform6.api.sysshirolog.utils.HttpRequestResponseHolder;
import ixrano.platform6.api.sysuser.SysUserRoleAPI;
import ixrano.platform6.core.properties.PlatformConstant.FixedRole;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 三员登录检查：启用三员管理时，三员须从三员登录入口（sanyuanLog）登录
 */
@Service
public class SanYuanCheckProcess
{
    @Autowired
    private SanYuanAPI sanYuanAPI;

    @Autowired
    private SysUserRoleAPI sysUserRoleAPI;

    public void beforeLogin(HttpRequestResponseHolder holder, String userName) throws Exception
    {
        if (!sanYuanAPI.sanYuanEnable() || StringUtils.isNotEmpty(holder.getRequest().getParameter("sanyuanLog")))
        {
            return;
        }
        for (FixedRole role : FixedRole.values())
        {
            // Reads the user stored by SecurityLogServiceImpl.beforeLogin, so it must run after
            // that; the first role found ends the loop with an error.
            if (sysUserRoleAPI.isHaveFiexedRole(LogUserHolder.getSysUser().getId(), role))
            {
                throw new Exception("三员用户[" + userName + "]须从三员入口登录");
            }
        }
    }
}
