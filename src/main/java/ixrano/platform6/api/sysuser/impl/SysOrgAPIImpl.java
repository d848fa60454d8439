/*
 * Reads organizations over REST. Single records come from consoleorg through get, which returns
 * null on an empty id, on "-1" or on a non-200 reply. Lists of child or all organizations come
 * from an endpoint on consoledept through query, which throws on a non-200 reply, maps each raw
 * row into a SysOrg and can keep only rows whose validFlag is "1". The ancestor chain is built by
 * calling get repeatedly and following each record's parent id until a lookup returns null.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.dto.SysOrg;
import ixrano.platform6.api.sysuser.dto.SysOrgTl;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.GenericType;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 组织接口的实现，经后台服务consoleorg、consoledept读取.
 */
@Service
public class SysOrgAPIImpl implements SysOrgAPI
{
    @Override
    public SysOrg getSysOrgBySysOrgId(String id)
    {
        return get(id, new GenericType<ResponseMsg<SysOrg>>()
        {
        });
    }

    @Override
    public String getSysOrgNameBySysOrgId(String id, String languageCode)
    {
        // Built on the single lookup, so an empty id, "-1" or an unknown id gives a null name.
        SysOrg org = getSysOrgBySysOrgId(id);
        return org == null ? null : org.getOrgName();
    }

    @Override
    public SysOrgTl getSysOrgTl(String id, String languageCode)
    {
        // Reads the same GET reply as getSysOrgBySysOrgId, but as a raw map, so the translated
        // fields can be picked out by their own keys.
        Map<String, Object> org = get(id, new GenericType<ResponseMsg<Map<String, Object>>>()
        {
        });
        if (org == null)
        {
            return null;
        }
        SysOrgTl tl = new SysOrgTl();
        // The translated id is taken from the "tlId" key, not from "id".
        tl.setId(text(org, "tlId"));
        tl.setOrgName(text(org, "orgName"));
        tl.setOrgDesc(text(org, "orgDesc"));
        tl.setOrgPlace(text(org, "orgPlace"));
        tl.setSysLanguageCode(text(org, "sysLanguageCode"));
        return tl;
    }

    @Override
    public List<SysOrg> getSubSysOrgListBySysOrgId(String parentOrgId)
    {
        return query(parentOrgId, true);
    }

    @Override
    public List<SysOrg> getSubSysOrgListBySysOrgIdNoFilter(String parentOrgId)
    {
        return query(parentOrgId, false);
    }

    @Override
    public List<SysOrg> getAllSysOrgList()
    {
        // A null parent leaves parentId out of the posted map, so the reply covers all
        // organizations, invalid ones included.
        return query(null, false);
    }

    @Override
    public String getAllParentSysOrgIdBySysOrgId(String orgId, String separator)
    {
        List<String> ids = new ArrayList<String>();
        // Starts with the given org, then follows parentOrgId, stopping when get returns null. For
        // C with parent B, B with parent A and A with parent "-1", the list is [C, B, A].
        for (SysOrg org = getSysOrgBySysOrgId(orgId); org != null; org = getSysOrgBySysOrgId(org.getParentOrgId()))
        {
            ids.add(org.getId());
        }
        // Joins in the walk's order, from the starting org up to the topmost ancestor, so the
        // example above with "," gives "C,B,A"; an org that cannot be found gives "".
        return StringUtils.join(ids, separator);
    }

    /**
     * GET OrgRest/get/v1/{id}，读作type；id为空或后台不认时为null.
     */
    private static <T> T get(String id, GenericType<ResponseMsg<T>> type)
    {
        // "-1" is treated like an empty id; this is what ends the parent walk when a top
        // organization carries that parent value.
        if (StringUtils.isEmpty(id) || "-1".equals(id))
        {
            return null;
        }
        ResponseMsg<T> msg = RestClient.doGet(RestClientConfig.getRestHost("consoleorg") + "/api/org/consoleorg/OrgRest/get/v1/" + id, type);
        return "200".equals(msg.getRetCode()) ? msg.getResponseBody() : null;
    }

    /**
     * POST DeptRest/getSysOrgByParentId/v1（parentOrgId为null时为全部组织），行转为组织；validOnly时只留validFlag为"1"的.
     */
    private static List<SysOrg> query(String parentOrgId, boolean validOnly)
    {
        Map<String, String> parameter = new HashMap<String, String>();
        // Only a non-null parent adds a condition; an empty string would still be sent as
        // parentId.
        if (parentOrgId != null)
        {
            parameter.put("parentId", parentOrgId);
        }
        Muti2Bean<Map<String, String>, Map<String, Object>> bean = new Muti2Bean<Map<String, String>, Map<String, Object>>(parameter, new HashMap<String, Object>());
        // The organization list is read from the consoledept host, not from consoleorg.
        ResponseMsg<List<Map<String, Object>>> msg = RestClient.doPost(RestClientConfig.getRestHost("consoledept") + "/api/dept/consoledept/DeptRest/getSysOrgByParentId/v1", bean, new GenericType<ResponseMsg<List<Map<String, Object>>>>()
        {
        });
        if (!"200".equals(msg.getRetCode()))
        {
            throw new RuntimeException(msg.getErrorDesc());
        }
        List<SysOrg> list = new ArrayList<SysOrg>();
        for (Map<String, Object> row : msg.getResponseBody())
        {
            SysOrg org = new SysOrg();
            org.setId(text(row, "ID"));
            org.setOrgName(text(row, "ORG_NAME"));
            org.setOrgIdentity(text(row, "ORG_IDENTITY"));
            org.setParentOrgId(text(row, "PARENT_ORG_ID"));
            org.setIsMulOrg(text(row, "IS_MUL_ORG"));
            org.setValidFlag(text(row, "VALID_FLAG"));
            // With validOnly true, rows whose VALID_FLAG is not exactly "1" are dropped.
            if (!validOnly || "1".equals(org.getValidFlag()))
            {
                list.add(org);
            }
        }
        return list;
    }

    private static String text(Map<String, Object> row, String key)
    {
        Object value = row.get(key);
        // A missing key or null value gives null; other values are turned into strings with
        // toString.
        return value == null ? null : value.toString();
    }
}
