/*
 * Reads roles over REST. Role records and searches come from consolerole, and a user's role links
 * come from consoleuser. The plain id lookup keeps only roles whose validFlag is "1", while the
 * NoFilter lookup and the name lookup do not. getRolesByUserId resolves each linked role id
 * through the filtered lookup and can narrow the result to one application. The administrator
 * check uses the injected user API and a security helper on the login name.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.GenericType;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 角色接口的实现，经后台服务consolerole、consoleuser读取.
 */
@Service
public class SysRoleAPIImpl implements SysRoleAPI
{
    /**
     * The path under the consolerole host; url joins it with each endpoint path.
     */
    private static final String BASE = "/api/role/consolerole/RoleRest";

    /**
     * Injected by Spring and used only to load the user for the administrator check.
     */
    @Autowired
    private SysUserAPI sysUserAPI;

    @Override
    public SysRole getSysRoleById(String id)
    {
        SysRole role = getSysRoleByIdNoFilter(id);
        // Hides roles whose validFlag is not "1", so an existing but disabled role gives null
        // here.
        return role != null && "1".equals(role.getValidFlag()) ? role : null;
    }

    @Override
    public SysRole getSysRoleByIdNoFilter(String id)
    {
        if (StringUtils.isEmpty(id))
        {
            // Returns before any request is sent, so null and "" both give null.
            return null;
        }
        ResponseMsg<SysRole> msg = RestClient.doGet(url("/get/v1/" + id), new GenericType<ResponseMsg<SysRole>>()
        {
        });
        return "200".equals(msg.getRetCode()) ? msg.getResponseBody() : null;
    }

    @Override
    public String getSysRoleNameById(String id)
    {
        // Uses the unfiltered lookup, so a disabled role still yields its name.
        SysRole role = getSysRoleByIdNoFilter(id);
        return role == null ? null : role.getRoleName();
    }

    @Override
    public Boolean checkRoleCode(String roleCode)
    {
        // A null appId leaves the application out of the search bean, so a code used in any
        // application counts.
        return getSysRoleByRoleCodeAndAppId(roleCode, null) != null;
    }

    @Override
    public SysRole getSysRoleByRoleCodeAndAppId(String roleCode, String appId)
    {
        SysRole param = new SysRole();
        param.setRoleCode(roleCode);
        param.setSysApplicationId(appId);
        for (SysRole role : search(param))
        {
            // Only an exact match on roleCode is accepted, and the first one in the returned order
            // wins; roleCode must not be null once any row comes back.
            if (roleCode.equals(role.getRoleCode()))
            {
                return role;
            }
        }
        return null;
    }

    @Override
    public List<SysRole> getAllSysRoles()
    {
        return search(new SysRole());
    }

    @Override
    public List<SysRole> getRolesByUserId(String userId, String appId)
    {
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("sysUserId", userId);
        // The user's role links come from the consoleuser service as raw rows, not as role beans.
        ResponseMsg<List<Map<String, Object>>> msg = RestClient.doPost(RestClientConfig.getRestHost("consoleuser") + "/api/user/consoleuser/UserRest/getSysRoleListBySysUserId/v1", parameter, new GenericType<ResponseMsg<List<Map<String, Object>>>>()
        {
        });
        if (!"200".equals(msg.getRetCode()))
        {
            throw new RuntimeException(msg.getErrorDesc());
        }
        List<SysRole> roles = new ArrayList<SysRole>();
        for (Map<String, Object> row : msg.getResponseBody())
        {
            // One GET per linked role; the filtered lookup drops disabled or unknown roles, so
            // five links may yield fewer than five roles.
            SysRole role = getSysRoleById((String) row.get("SYS_ROLE_ID"));
            // A null appId keeps roles of every application; otherwise sysApplicationId must equal
            // appId exactly.
            if (role != null && (appId == null || appId.equals(role.getSysApplicationId())))
            {
                roles.add(role);
            }
        }
        return roles;
    }

    @Override
    public boolean isAdministratorByUserId(String userId)
    {
        SysUser user = sysUserAPI.getSysUserById(userId);
        // A missing user gives false before the security helper is called.
        return user != null && SecurityUtil.isAdministrator(user.getLoginName());
    }

    /**
     * POST RoleRest/searchByPage/v1，一页取全部符合条件的角色.
     */
    private static List<SysRole> search(SysRole searchParams)
    {
        QueryReqBean<SysRole> req = new QueryReqBean<SysRole>();
        // Page 1 with 100000 as the second page argument, sent as a single request with no further
        // pages.
        req.setPageParameter(new PageParameter(1, 100000));
        req.setSearchParams(searchParams);
        ResponseMsg<QueryRespBean<SysRole>> msg = RestClient.doPost(url("/searchByPage/v1"), req, new GenericType<ResponseMsg<QueryRespBean<SysRole>>>()
        {
        });
        if (!"200".equals(msg.getRetCode()))
        {
            throw new RuntimeException(msg.getErrorDesc());
        }
        return new ArrayList<SysRole>(msg.getResponseBody().getResult());
    }

    private static String url(String path)
    {
        return RestClientConfig.getRestHost("consolerole") + BASE + path;
    }
}
