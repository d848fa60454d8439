/*
 * Answers lookup queries with two REST calls to the syslookup service. First, findTypeId posts a
 * search by type code and application and keeps the id of the first exact code match. Then
 * getLookUpListByTypeByAppIdWithLg fetches that type's codes in the given language and copies each
 * row's code and name into a SysLookupSimpleVo. The other public methods delegate to this pair,
 * filling in the system default or current session language, or scanning the list for a name. A
 * missing type yields an empty list, while any reply whose retCode is not "200" throws
 * RuntimeException with the service's error text.
 */
package ixrano.platform6.api.syslookup.impl;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Service;

/**
 * 通用代码接口的实现，经后台服务syslookup读取：先按编码找类型，再取其代码.
 */
@Service
public class SysLookupAPIImpl implements SysLookupAPI
{
    /**
     * Path prefix that url() places after the syslookup host.
     */
    private static final String BASE = "/api/platform6/lookup";

    @Override
    public Collection<SysLookupSimpleVo> getLookUpListByType(String lookupType, String appId, String languageCode)
    {
        // Delegates with the same arguments, so both methods give the same result.
        return getLookUpListByTypeByAppIdWithLg(lookupType, appId, languageCode);
    }

    @Override
    public Collection<SysLookupSimpleVo> getLookUpListByTypeByAppIdWithLg(String lookupType, String appId, String languageCode)
    {
        List<SysLookupSimpleVo> list = new ArrayList<SysLookupSimpleVo>();
        String typeId = findTypeId(lookupType, appId, languageCode);
        if (typeId == null)
        {
            // No matching type, so the empty list is returned without making the second call.
            return list;
        }
        // typeId and languageCode are placed into the path as they are.
        ResponseMsg<List<Map<String, Object>>> msg = RestClient.doGet(url("/getSubByPid/v1/" + typeId + "/" + languageCode), new GenericType<ResponseMsg<List<Map<String, Object>>>>()
        {
        });
        if (!"200".equals(msg.getRetCode()))
        {
            throw new RuntimeException(msg.getErrorDesc());
        }
        // Each row must hold String values under lookupCode and lookupName. Other value types fail
        // the cast with ClassCastException, and a missing key leaves that field null.
        for (Map<String, Object> row : msg.getResponseBody())
        {
            SysLookupSimpleVo vo = new SysLookupSimpleVo();
            vo.setLookupCode((String) row.get("lookupCode"));
            vo.setLookupName((String) row.get("lookupName"));
            list.add(vo);
        }
        return list;
    }

    @Override
    public Collection<SysLookupSimpleVo> getLookUpListByTypeByAppId(String lookupType, String appId)
    {
        // Uses the configured default language, not the session's, so the result is the same for
        // every user.
        return getLookUpListByTypeByAppIdWithLg(lookupType, appId, SessionHelper.getSystemDefaultLanguageCode());
    }

    @Override
    public String getNameByLooupTypeCodeAndLooupCodeByAppId(String lookupType, String lookupCode, String appId, String languageCode)
    {
        // Returns the name of the first code equal to lookupCode. For example, if the list holds
        // code "A" named "Alpha", then "A" gives "Alpha" and "B" gives "B". A null lookupCode
        // matches nothing and so returns null.
        for (SysLookupSimpleVo vo : getLookUpListByTypeByAppIdWithLg(lookupType, appId, languageCode))
        {
            if (vo.getLookupCode() != null && vo.getLookupCode().equals(lookupCode))
            {
                return vo.getLookupName();
            }
        }
        return lookupCode;
    }

    @Override
    public String getNameByLooupTypeCodeAndLooupCodeByAppId(String lookupType, String lookupCode, String appId)
    {
        // The current language comes from the request bound to this thread, and falls back to the
        // default when there is none.
        return getNameByLooupTypeCodeAndLooupCodeByAppId(lookupType, lookupCode, appId, SessionHelper.getCurrentLanguageCode());
    }

    @Override
    public boolean containsLookupType(String lookupType)
    {
        // Passes a null application id and the default language. The result is true once any
        // returned type's code equals lookupType exactly.
        return findTypeId(lookupType, null, SessionHelper.getSystemDefaultLanguageCode()) != null;
    }

    /**
     * POST lookup/searchMainByPage/v1：编码恰为lookupType（appId非空时也限应用）的类型id，没有时为null.
     */
    private static String findTypeId(String lookupType, String appId, String languageCode)
    {
        Map<String, Object> searchParams = new HashMap<String, Object>();
        searchParams.put("lookupType", lookupType);
        searchParams.put("sysApplicationId", appId);
        QueryReqBean<Map<String, Object>> req = new QueryReqBean<Map<String, Object>>();
        req.setPageParameter(new PageParameter(1, 100000));
        req.setSearchParams(searchParams);
        // The query, an empty string and the language code travel together in one Muti3Bean as the
        // POST body.
        Muti3Bean<QueryReqBean<Map<String, Object>>, String, String> bean = new Muti3Bean<QueryReqBean<Map<String, Object>>, String, String>(req, "", languageCode);
        ResponseMsg<QueryRespBean<Map<String, Object>>> msg = RestClient.doPost(url("/searchMainByPage/v1"), bean, new GenericType<ResponseMsg<QueryRespBean<Map<String, Object>>>>()
        {
        });
        if (!"200".equals(msg.getRetCode()))
        {
            throw new RuntimeException(msg.getErrorDesc());
        }
        // The search can return other types as well, so only an exact, case-sensitive code match
        // counts, and the first match wins. A null lookupType never matches.
        for (Map<String, Object> type : msg.getResponseBody().getResult())
        {
            if (lookupType != null && lookupType.equals(type.get("lookupType")))
            {
                return (String) type.get("id");
            }
        }
        return null;
    }

    private static String url(String path)
    {
        // The host is resolved from RestClientConfig on every call.
        return RestClientConfig.getRestHost("syslookup") + BASE + path;
    }
}
