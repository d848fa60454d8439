/*
 * Reads positions over REST from the consoleposition service. Single records come through get,
 * which returns null on an empty id or a non-200 reply. Code lookups and the full list go through
 * search, which posts the search bean in one paged request and throws on a non-200 reply. The code
 * lookups then keep only an exact match on positionCode.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysPositionAPI;
import ixrano.platform6.api.sysuser.dto.SysPosition;
import ixrano.platform6.api.sysuser.dto.SysPositionTl;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.GenericType;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 岗位接口的实现，经后台服务consoleposition读取.
 */
@Service
public class SysPositionAPIImpl implements SysPositionAPI
{
    /**
     * The path under the consoleposition host; every request in this class is built from it by
     * url.
     */
    private static final String BASE = "/api/position/cosoleposition/PositionRest";

    @Override
    public SysPosition getSysPositionBySysPositionId(String id)
    {
        return get(id, new GenericType<ResponseMsg<SysPosition>>()
        {
        });
    }

    @Override
    public SysPositionTl getSysPositionTl(String id, String languageCode)
    {
        // Same GET as the id lookup, read as the translated type; the language code is not used.
        return getSysPositionTlWithoutLanguageCode(id);
    }

    @Override
    public SysPositionTl getSysPositionTlWithoutLanguageCode(String id)
    {
        return get(id, new GenericType<ResponseMsg<SysPositionTl>>()
        {
        });
    }

    @Override
    public Boolean checkPositionCode(String positionCode)
    {
        // True only when some returned position has exactly this code; a failed search throws
        // instead of returning false.
        return getSysPositionIdBySysPositionCode(positionCode) != null;
    }

    @Override
    public String getSysPositionIdBySysPositionCode(String positionCode)
    {
        SysPosition param = new SysPosition();
        param.setPositionCode(positionCode);
        for (SysPosition position : search(param))
        {
            // The server may match loosely, so only an exact, case-sensitive match is accepted,
            // and the first one in the returned order wins. positionCode must not be null once any
            // row comes back.
            if (positionCode.equals(position.getPositionCode()))
            {
                return position.getId();
            }
        }
        return null;
    }

    @Override
    public List<SysPosition> getAllSysPositionList()
    {
        // An empty search bean sets no conditions, so this returns every position that the one
        // page holds.
        return search(new SysPosition());
    }

    /**
     * GET PositionRest/get/v1/{id}，读作type；id为空或后台不认时为null.
     */
    private static <T> T get(String id, GenericType<ResponseMsg<T>> type)
    {
        if (StringUtils.isEmpty(id))
        {
            // Returns before any request is sent, so null and "" both give null.
            return null;
        }
        ResponseMsg<T> msg = RestClient.doGet(url("/get/v1/" + id), type);
        return "200".equals(msg.getRetCode()) ? msg.getResponseBody() : null;
    }

    /**
     * POST PositionRest/searchByPage/v1，一页取全部符合条件的岗位.
     */
    private static List<SysPosition> search(SysPosition searchParams)
    {
        QueryReqBean<SysPosition> req = new QueryReqBean<SysPosition>();
        // Asks for page 1 with 100000 as the second page argument, all in a single call; no
        // further pages are requested.
        req.setPageParameter(new PageParameter(1, 100000));
        req.setSearchParams(searchParams);
        ResponseMsg<QueryRespBean<SysPosition>> msg = RestClient.doPost(url("/searchByPage/v1"), req, new GenericType<ResponseMsg<QueryRespBean<SysPosition>>>()
        {
        });
        if (!"200".equals(msg.getRetCode()))
        {
            throw new RuntimeException(msg.getErrorDesc());
        }
        // Copies the page's result into a new ArrayList, so callers can change the returned list
        // without touching the reply object.
        return new ArrayList<SysPosition>(msg.getResponseBody().getResult());
    }

    private static String url(String path)
    {
        return RestClientConfig.getRestHost("consoleposition") + BASE + path;
    }
}
