/*
 * Looks up applications over REST. Every lookup by id first fetches the whole list from the
 * sysuser service and then scans it, so each call to getSysApplication or
 * getAllSysApplicationNameById costs one full list request. A reply whose code is not "200"
 * becomes a RuntimeException carrying the service's error text, and that exception also reaches
 * the callers of those two methods.
 */
package ixrano.platform6.api.application.impl;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.application.dto.SysApplication;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.List;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Service;

/**
 * 应用接口的实现，经后台服务sysuser读取.
 */
@Service
public class SysApplicationAPIImpl implements SysApplicationAPI
{
    @Override
    public List<SysApplication> getAllSysApplicationList()
    {
        ResponseMsg<List<SysApplication>> msg = RestClient.doGet(RestClientConfig.getRestHost("sysuser") + "/api/platform6/sysapplication/SysApplication/list/v1", new GenericType<ResponseMsg<List<SysApplication>>>()
        {
        });
        // Any other code, such as "500", is thrown rather than turned into a null or empty result.
        if (!"200".equals(msg.getRetCode()))
        {
            throw new RuntimeException(msg.getErrorDesc());
        }
        return msg.getResponseBody();
    }

    @Override
    public String getAllSysApplicationNameById(String id)
    {
        SysApplication application = getSysApplication(id);
        return application == null ? null : application.getApplicationName();
    }

    @Override
    public String getCurrentAppId()
    {
        // Reads a static field of the client configuration, so no request is made and the value is
        // whatever that field holds at call time.
        return RestClientConfig.systemid;
    }

    @Override
    public SysApplication getSysApplication(String id)
    {
        // Linear scan that returns the first entry with this id, so with duplicate ids the later
        // ones are never returned; null means no entry matched.
        for (SysApplication application : getAllSysApplicationList())
        {
            if (application.getId().equals(id))
            {
                return application;
            }
        }
        return null;
    }
}
