/*
 * Answers profile questions over REST against the sysprofile service. findOptionId searches
 * options by code and returns the id of the exact match, and containsOptionCode only tests that id
 * for null. getProfileValueByCodeByAppId uses the id to fetch the option's value rows and pick
 * one. A reply whose retCode is not "200" becomes a RuntimeException carrying the error
 * description.
 */
package ixrano.platform6.api.sysprofile.impl;

import ixrano.platform6.api.sysprofile.SysProfileAPI;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Service;

/**
 * 系统配置接口的实现，经后台服务sysprofile读取. 配置值行的取值字段为profileValue.
 */
@Service
public class SysProfileAPIImpl implements SysProfileAPI
{
    private static final String BASE = "/api/platform6/profile";

    @Override
    public boolean containsOptionCode(String profileOptionCode)
    {
        return findOptionId(profileOptionCode) != null;
    }

    @Override
    public String getProfileValueByCodeByAppId(String profileOptionCode, String appId)
    {
        // A null id means no option has this exact code, so there are no values to fetch.
        String optionId = findOptionId(profileOptionCode);
        if (optionId == null)
        {
            return null;
        }
        ResponseMsg<List<Map<String, Object>>> msg = RestClient.doGet(url("/getSubByPid/v1/" + optionId), new GenericType<ResponseMsg<List<Map<String, Object>>>>()
        {
        });
        if (!"200".equals(msg.getRetCode()))
        {
            throw new RuntimeException(msg.getErrorDesc());
        }
        String siteValue = null;
        // An app-level row for this appId returns at once, while a site-level row is only
        // remembered, a later one replacing an earlier one. E.g. rows {level "1", value "A"} and
        // {level "2", levelValue "app9", value "B"}: appId "app9" gives "B", and "app3" gives "A".
        // Objects.equals lets a null appId match a null levelValue.
        for (Map<String, Object> value : msg.getResponseBody())
        {
            if ("2".equals(value.get("profileLevelCode")) && Objects.equals(appId, value.get("levelValue")))
            {
                return (String) value.get("profileValue");
            }
            if ("1".equals(value.get("profileLevelCode")))
            {
                siteValue = (String) value.get("profileValue");
            }
        }
        return siteValue;
    }

    /**
     * POST profile/searchMain/v1：编码恰为profileOptionCode的配置项id，没有时为null.
     */
    private static String findOptionId(String profileOptionCode)
    {
        Map<String, Object> searchParams = new HashMap<String, Object>();
        searchParams.put("profileOptionCode", profileOptionCode);
        QueryReqBean<Map<String, Object>> req = new QueryReqBean<Map<String, Object>>();
        req.setSearchParams(searchParams);
        ResponseMsg<List<Map<String, Object>>> msg = RestClient.doPost(url("/searchMain/v1"), req, new GenericType<ResponseMsg<List<Map<String, Object>>>>()
        {
        });
        if (!"200".equals(msg.getRetCode()))
        {
            throw new RuntimeException(msg.getErrorDesc());
        }
        for (Map<String, Object> option : msg.getResponseBody())
        {
            // Exact comparison filters the search results. profileOptionCode must not be null,
            // since equals is called on it.
            if (profileOptionCode.equals(option.get("profileOptionCode")))
            {
                return (String) option.get("id");
            }
        }
        return null;
    }

    private static String url(String path)
    {
        // E.g. "/searchMain/v1" becomes the sysprofile host followed by
        // "/api/platform6/profile/searchMain/v1".
        return RestClientConfig.getRestHost("sysprofile") + BASE + path;
    }
}
