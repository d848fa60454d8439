/*
 * Reads departments over REST from the consoledept service. Single lookups go through get, which
 * returns null on an empty id or a non-200 reply. List lookups build a parameter map (by parent or
 * by organization) and pass it to query. query posts the map, throws on a non-200 reply, copies
 * each raw row into a SysDept and can keep only rows whose validFlag is "1". The public methods
 * differ only in which map they build and whether that filter is on.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysDeptTl;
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
 * 部门接口的实现，经后台服务consoledept读取.
 */
@Service
public class SysDeptAPIImpl implements SysDeptAPI
{
    /**
     * The path under the consoledept host that every request in this class is sent to.
     */
    private static final String BASE = "/api/dept/consoledept/DeptRest";

    @Override
    public SysDept getSysDeptBySysDeptId(String id)
    {
        return get(id, new GenericType<ResponseMsg<SysDept>>()
        {
        });
    }

    @Override
    public String getSysDeptNameBySysDeptId(String id, String languageCode)
    {
        // Goes through the full lookup, so an empty id or an unknown id yields a null name; the
        // language code plays no part in the result.
        SysDept dept = getSysDeptBySysDeptId(id);
        return dept == null ? null : dept.getDeptName();
    }

    @Override
    public SysDeptTl getSysDeptTl(String id, String languageCode)
    {
        // Both translated-record lookups end in the same GET as getSysDeptBySysDeptId; only the
        // type the reply is read as differs.
        return getSysDeptTlWithoutLanguageCode(id);
    }

    @Override
    public SysDeptTl getSysDeptTlWithoutLanguageCode(String id)
    {
        return get(id, new GenericType<ResponseMsg<SysDeptTl>>()
        {
        });
    }

    @Override
    public List<SysDept> getAllSysDeptList()
    {
        // An empty map adds no conditions, and the false flag keeps invalid departments as well.
        return query(new HashMap<String, String>(), false);
    }

    @Override
    public List<SysDept> getSubSysDeptsByOrgId(String orgId)
    {
        // The org map also carries parentId "-1", so this returns only the departments matched
        // under that parent value, with invalid ones dropped.
        return query(byOrg(orgId), true);
    }

    @Override
    public List<SysDept> getSubSysDeptsByOrgIdNoFilter(String orgId)
    {
        return query(byOrg(orgId), false);
    }

    @Override
    public List<SysDept> getSubSysDeptListBySysDeptId(String deptId)
    {
        // The true flag keeps only children whose VALID_FLAG is "1"; the NoFilter twin below
        // returns every child.
        return query(byParent(deptId), true);
    }

    @Override
    public List<SysDept> getSubSysDeptListBySysDeptIdNoFilter(String deptId)
    {
        return query(byParent(deptId), false);
    }

    /**
     * GET DeptRest/get/v1/{id}，读作type；id为空或后台不认时为null.
     */
    private static <T> T get(String id, GenericType<ResponseMsg<T>> type)
    {
        // Returns before any request is sent, so null and "" both give null without network
        // traffic.
        if (StringUtils.isEmpty(id))
        {
            return null;
        }
        ResponseMsg<T> msg = RestClient.doGet(RestClientConfig.getRestHost("consoledept") + BASE + "/get/v1/" + id, type);
        // A non-200 code yields null instead of an exception, unlike query, which throws.
        return "200".equals(msg.getRetCode()) ? msg.getResponseBody() : null;
    }

    private static Map<String, String> byParent(String deptId)
    {
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("parentId", deptId);
        return parameter;
    }

    private static Map<String, String> byOrg(String orgId)
    {
        // Starts from the parent map with "-1" and then adds orgId; for orgId "X" the posted map
        // is {parentId=-1, orgId=X}.
        Map<String, String> parameter = byParent("-1");
        parameter.put("orgId", orgId);
        return parameter;
    }

    /**
     * POST DeptRest/getSysDeptByCondition/v1，行转为部门；validOnly时只留validFlag为"1"的.
     */
    private static List<SysDept> query(Map<String, String> parameter, boolean validOnly)
    {
        // The condition map goes first and an empty second map fills the other slot of the bean.
        Muti2Bean<Map<String, String>, Map<String, Object>> bean = new Muti2Bean<Map<String, String>, Map<String, Object>>(parameter, new HashMap<String, Object>());
        ResponseMsg<List<Map<String, Object>>> msg = RestClient.doPost(RestClientConfig.getRestHost("consoledept") + BASE + "/getSysDeptByCondition/v1", bean, new GenericType<ResponseMsg<List<Map<String, Object>>>>()
        {
        });
        if (!"200".equals(msg.getRetCode()))
        {
            throw new RuntimeException(msg.getErrorDesc());
        }
        List<SysDept> list = new ArrayList<SysDept>();
        // Rows are maps keyed by upper-case column names, which text reads into the bean one by
        // one.
        for (Map<String, Object> row : msg.getResponseBody())
        {
            SysDept dept = new SysDept();
            dept.setId(text(row, "ID"));
            dept.setDeptName(text(row, "DEPT_NAME"));
            dept.setOrgId(text(row, "ORG_ID"));
            dept.setOrgIdentity(text(row, "ORG_IDENTITY"));
            dept.setParentDeptId(text(row, "PARENT_DEPT_ID"));
            dept.setValidFlag(text(row, "VALID_FLAG"));
            // With validOnly true, a row whose VALID_FLAG is "0" or missing is skipped; with
            // validOnly false, every row is kept.
            if (!validOnly || "1".equals(dept.getValidFlag()))
            {
                list.add(dept);
            }
        }
        return list;
    }

    private static String text(Map<String, Object> row, String key)
    {
        // A missing key or null value gives null; any other value is turned into a string with
        // toString, so a number such as 3 becomes "3".
        Object value = row.get(key);
        return value == null ? null : value.toString();
    }
}
