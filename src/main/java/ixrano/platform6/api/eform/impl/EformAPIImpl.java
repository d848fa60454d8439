/*
 * Fetches form resources from the sysresource service by GET, building each URL from the host,
 * BASE, the operation, two path arguments and "/v1". The two methods handle a failed reply
 * differently: getEformResource returns null, while getEformDataResource returns an empty list, so
 * callers of the first must check for null.
 */
package ixrano.platform6.api.eform.impl;

import ixrano.platform6.api.eform.EformAPI;
import ixrano.platform6.api.syspermissionresource.dto.SysPermissionResource;
import ixrano.platform6.api.sysresource.dto.SysResource;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Service;

/**
 * 电子表单接口的实现，经后台服务sysresource读取.
 */
@Service
public class EformAPIImpl implements EformAPI
{
    private static final String BASE = "/api/platform6/eform";

    @Override
    public List<SysResource> getEformResource(String tableName, String appId)
    {
        // Each argument becomes one path segment as given; tableName T_A and appId 1 give
        // .../api/platform6/eform/getEformResource/T_A/1/v1.
        ResponseMsg<List<SysResource>> msg = RestClient.doGet(RestClientConfig.getRestHost("sysresource") + BASE + "/getEformResource/" + tableName + "/" + appId + "/v1", new GenericType<ResponseMsg<List<SysResource>>>()
        {
        });
        return "200".equals(msg.getRetCode()) ? msg.getResponseBody() : null;
    }

    @Override
    public List<SysPermissionResource> getEformDataResource(String tableName, String menuId)
    {
        ResponseMsg<List<SysPermissionResource>> msg = RestClient.doGet(RestClientConfig.getRestHost("sysresource") + BASE + "/getEformDataResource/" + tableName + "/" + menuId + "/v1", new GenericType<ResponseMsg<List<SysPermissionResource>>>()
        {
        });
        // A "200" reply with a null body also falls back to an empty list.
        return "200".equals(msg.getRetCode()) && msg.getResponseBody() != null ? msg.getResponseBody() : new ArrayList<SysPermissionResource>();
    }
}
