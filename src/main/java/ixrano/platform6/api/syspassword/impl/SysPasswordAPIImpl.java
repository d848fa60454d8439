/*
 * Reads the password policy entries for one secret level from the "sysuser" REST service.
 */
package ixrano.platform6.api.syspassword.impl;

import ixrano.platform6.api.syspassword.SysPasswordAPI;
import ixrano.platform6.api.syspassword.dto.SysPasswordTemplet;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.List;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Service;

/**
 * 密码策略接口的实现，经后台服务sysuser读取.
 */
@Service
public class SysPasswordAPIImpl implements SysPasswordAPI
{
    @Override
    public List<SysPasswordTemplet> getSysPasswordTemplet(String secretLevel)
    {
        // The secret level is appended after "/v1/", unlike the other services' URLs, which end in
        // "/v1".
        ResponseMsg<List<SysPasswordTemplet>> msg = RestClient.doGet(RestClientConfig.getRestHost("sysuser") + "/api/platform6/syspassword/SysPasswordTemplet/list/v1/" + secretLevel, new GenericType<ResponseMsg<List<SysPasswordTemplet>>>()
        {
        });
        if (!"200".equals(msg.getRetCode()))
        {
            // Fails loudly rather than returning an empty list; a "200" reply may still carry a
            // null body, which is returned as is.
            throw new RuntimeException(msg.getErrorDesc());
        }
        return msg.getResponseBody();
    }
}
