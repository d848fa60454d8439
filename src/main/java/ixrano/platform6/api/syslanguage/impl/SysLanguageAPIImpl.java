/*
 * Fetches all languages with one GET to the sysuser service and unwraps the ResponseMsg envelope.
 */
package ixrano.platform6.api.syslanguage.impl;

import ixrano.platform6.api.syslanguage.SysLanguageAPI;
import ixrano.platform6.api.syslanguage.dto.SysLanguage;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.List;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Service;

/**
 * 语言接口的实现，经后台服务sysuser读取.
 */
@Service
public class SysLanguageAPIImpl implements SysLanguageAPI
{
    @Override
    public List<SysLanguage> getAllSysLanguages()
    {
        // The anonymous GenericType subclass keeps the full generic type, so the body can be read
        // as List<SysLanguage>.
        ResponseMsg<List<SysLanguage>> msg = RestClient.doGet(RestClientConfig.getRestHost("sysuser") + "/api/platform6/syslanguage/SysLanguage/list/v1", new GenericType<ResponseMsg<List<SysLanguage>>>()
        {
        });
        // Any retCode other than the string "200" becomes a RuntimeException carrying the
        // service's error text. A successful reply returns its body as it is.
        if (!"200".equals(msg.getRetCode()))
        {
            throw new RuntimeException(msg.getErrorDesc());
        }
        return msg.getResponseBody();
    }
}
