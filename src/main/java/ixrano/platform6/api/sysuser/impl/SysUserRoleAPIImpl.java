/*
 * Answers user-role questions. The fixed-role check goes through the injected role API, which
 * loads the user's valid roles across all applications. Listing users by role code is a direct GET
 * to the sysuser service, which returns null when the reply is not 200.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserRoleAPI;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.List;

import javax.ws.rs.core.GenericType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户角色接口的实现，经后台服务sysuser及角色接口读取.
 */
@Service
public class SysUserRoleAPIImpl implements SysUserRoleAPI
{
    /**
     * Injected by Spring; used to load a user's roles for the fixed-role check.
     */
    @Autowired
    private SysRoleAPI sysRoleAPI;

    @Override
    public boolean isHaveFiexedRole(String userId, PlatformConstant.FixedRole role)
    {
        // A null appId means roles from every application are checked, and disabled roles are
        // already removed by getRolesByUserId.
        for (SysRole sysRole : sysRoleAPI.getRolesByUserId(userId, null))
        {
            // Compares the fixed role's code exactly against each role code and stops at the first
            // match.
            if (role.getCode().equals(sysRole.getRoleCode()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<SysUser> getSysUserListBySysRoleCode(String roleCode)
    {
        ResponseMsg<List<SysUser>> msg = RestClient.doGet(RestClientConfig.getRestHost("sysuser") + "/api/platform6/sysorguser/SysUserRole/getSysUserListBySysRoleCode/v1/" + roleCode, new GenericType<ResponseMsg<List<SysUser>>>()
        {
        });
        // A non-200 reply gives null instead of an exception, so callers must handle null as well
        // as an empty list.
        return "200".equals(msg.getRetCode()) ? msg.getResponseBody() : null;
    }
}
