/*
 * Fetches one resource by menu id with a single GET to the sysresource service.
 */
package ixrano.platform6.api.sysresource.impl;

import ixrano.platform6.api.sysresource.SysResourceAPI;
import ixrano.platform6.api.sysresource.dto.SysResource;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Service;

/**
 * 资源接口的实现，经后台服务sysresource读取.
 */
@Service
public class SysResourceAPIImpl implements SysResourceAPI
{
    @Override
    public SysResource getSysResourceById(String menuId)
    {
        // The menu id is placed into the path as given, between "getsysresource/" and "/v1".
        ResponseMsg<SysResource> msg = RestClient.doGet(RestClientConfig.getRestHost("sysresource") + "/api/platform6/auth/getsysresource/" + menuId + "/v1", new GenericType<ResponseMsg<SysResource>>()
        {
        });
        // Any retCode other than "200" gives null, the same result as a missing resource; no
        // exception is thrown here.
        return "200".equals(msg.getRetCode()) ? msg.getResponseBody() : null;
    }
}
