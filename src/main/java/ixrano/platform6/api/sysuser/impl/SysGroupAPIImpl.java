/*
 * Fetches one translated group record by id from the sysuser service. An empty id or a non-200
 * reply gives null.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysGroupAPI;
import ixrano.platform6.api.sysuser.dto.SysGroupTl;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import javax.ws.rs.core.GenericType;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 群组接口的实现，经后台服务sysuser读取.
 */
@Service
public class SysGroupAPIImpl implements SysGroupAPI
{
    @Override
    public SysGroupTl getSysGroupTl(String id, String languageCode)
    {
        // Delegates to the lookup without a language code, so both methods return the same record
        // for the same id.
        return getSysGroupTlWithoutLanguageCode(id);
    }

    @Override
    public SysGroupTl getSysGroupTlWithoutLanguageCode(String id)
    {
        // Returns before any request is sent, so null and "" both give null.
        if (StringUtils.isEmpty(id))
        {
            return null;
        }
        ResponseMsg<SysGroupTl> msg = RestClient.doGet(RestClientConfig.getRestHost("sysuser") + "/api/platform6/sysorguser/SysGroup/get/v1/" + id, new GenericType<ResponseMsg<SysGroupTl>>()
        {
        });
        // A non-200 code yields null instead of throwing, so callers cannot tell an unknown id
        // from a failed call.
        return "200".equals(msg.getRetCode()) ? msg.getResponseBody() : null;
    }
}
