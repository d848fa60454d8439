/*
 * Reads and updates users over REST on the consoleuser service. The id lookup uses a GET that
 * returns null on an empty id or a non-200 reply. Searches post a query bean holding the search
 * parameters and throw on failure, and the login-name lookup keeps only an exact match from that
 * search. Updates post the whole user to an endpoint keyed by this system's id and throw if the
 * reply is not 200.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.List;

import javax.ws.rs.core.GenericType;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 用户接口的实现，经后台服务consoleuser读取.
 */
@Service
public class SysUserAPIImpl implements SysUserAPI
{
    private static final String BASE = "/api/user/consoleuser/UserRest";

    @Override
    public List<SysUser> getAllSysUsers()
    {
        // An empty search bean sets no conditions, so this returns whatever the search endpoint
        // gives for no filter.
        return search(new SysUser());
    }

    @Override
    public SysUser getSysUserById(String id)
    {
        if (StringUtils.isEmpty(id))
        {
            // Returns before any request is sent, so null and "" both give null.
            return null;
        }
        ResponseMsg<SysUser> msg = RestClient.doGet(url("/get/v1/" + id), new GenericType<ResponseMsg<SysUser>>()
        {
        });
        return "200".equals(msg.getRetCode()) ? msg.getResponseBody() : null;
    }

    @Override
    public SysUser getSysUserByLoginName(String loginName)
    {
        SysUser param = new SysUser();
        param.setLoginName(loginName);
        for (SysUser user : search(param))
        {
            // Only an exact match on loginName is accepted, and the first one in the returned
            // order wins; loginName must not be null once any row comes back.
            if (loginName.equals(user.getLoginName()))
            {
                return user;
            }
        }
        return null;
    }

    @Override
    public String getSysUserNameById(String id)
    {
        // An empty or unknown id gives a null name, because the lookup returns null in those
        // cases.
        SysUser user = getSysUserById(id);
        return user == null ? null : user.getName();
    }

    @Override
    public void updateSysUserNotEvent(SysUser sysUser)
    {
        // The system id from RestClientConfig is added to the path, and a non-200 reply becomes a
        // RuntimeException carrying the error description.
        ResponseMsg<String> msg = RestClient.doPost(url("/updateSensitive/v1/" + RestClientConfig.systemid), sysUser, new GenericType<ResponseMsg<String>>()
        {
        });
        if (!"200".equals(msg.getRetCode()))
        {
            throw new RuntimeException(msg.getErrorDesc());
        }
    }

    /**
     * 按条件（相等）查询用户.
     */
    private List<SysUser> search(SysUser searchParams)
    {
        QueryReqBean<SysUser> req = new QueryReqBean<SysUser>();
        // No page parameter is set, and the reply is read as a plain list, not as a paged result.
        req.setSearchParams(searchParams);
        ResponseMsg<List<SysUser>> msg = RestClient.doPost(url("/search/v1"), req, new GenericType<ResponseMsg<List<SysUser>>>()
        {
        });
        if (!"200".equals(msg.getRetCode()))
        {
            throw new RuntimeException(msg.getErrorDesc());
        }
        // The reply's list is returned as it is, without copying.
        return msg.getResponseBody();
    }

    private static String url(String path)
    {
        return RestClientConfig.getRestHost("consoleuser") + BASE + path;
    }
}
