/*
 * Reads user, department and position links from the sysuser service. Two methods share deptRows,
 * which posts the user id and returns raw rows, throwing on a non-200 reply. From these rows one
 * method picks the first department flagged as chief, and the other builds SysDept beans holding
 * only an id, a name and an organization identity. The chief relation list comes from a separate
 * GET that also throws on failure.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysUserDeptPositionAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysUserDeptPosition;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Service;

/**
 * 用户部门岗位关系接口的实现，经后台服务sysuser读取.
 */
@Service
public class SysUserDeptPositionAPIImpl implements SysUserDeptPositionAPI
{
    /**
     * The path under the sysuser host that every request here is sent to.
     */
    private static final String BASE = "/api/platform6/sysorguser/SysUserDeptPosition";

    @Override
    public String getChiefDeptIdBySysUserId(String userId)
    {
        // The first row in reply order whose isChiefDept is "1" wins; a user without one gives
        // null.
        for (Map<String, Object> row : deptRows(userId))
        {
            // equals on the String "1" only matches a String value, so a numeric 1 in the row
            // would not count.
            if ("1".equals(row.get("isChiefDept")))
            {
                return (String) row.get("deptId");
            }
        }
        return null;
    }

    @Override
    public List<SysDept> getSysDeptListBySysUserId(String userId)
    {
        List<SysDept> depts = new ArrayList<SysDept>();
        for (Map<String, Object> row : deptRows(userId))
        {
            // Only id, name and organization identity are filled in; every other SysDept field
            // stays at its default.
            SysDept dept = new SysDept();
            // The casts assume string values and throw ClassCastException if the service sends
            // another type.
            dept.setId((String) row.get("deptId"));
            dept.setDeptName((String) row.get("deptName"));
            dept.setOrgIdentity((String) row.get("orgIdentity"));
            depts.add(dept);
        }
        return depts;
    }

    @Override
    public List<SysUserDeptPosition> getAllChiefUDPRelations()
    {
        // Unlike the group and user-role lookups, a non-200 reply here throws instead of returning
        // null.
        ResponseMsg<List<SysUserDeptPosition>> msg = RestClient.doGet(RestClientConfig.getRestHost("sysuser") + BASE + "/getAllChiefUDPRelations/v1", new GenericType<ResponseMsg<List<SysUserDeptPosition>>>()
        {
        });
        if (!"200".equals(msg.getRetCode()))
        {
            throw new RuntimeException(msg.getErrorDesc());
        }
        return msg.getResponseBody();
    }

    /**
     * POST SysUserDeptPosition/getDeptListInfoByUserId/v1：用户的部门岗位行.
     */
    private static List<Map<String, Object>> deptRows(String userId)
    {
        // The user id goes in the first slot, an empty map in the second and null in the third.
        Muti3Bean<String, Map<String, Object>, Void> bean = new Muti3Bean<String, Map<String, Object>, Void>(userId, new HashMap<String, Object>(), null);
        ResponseMsg<List<Map<String, Object>>> msg = RestClient.doPost(RestClientConfig.getRestHost("sysuser") + BASE + "/getDeptListInfoByUserId/v1", bean, new GenericType<ResponseMsg<List<Map<String, Object>>>>()
        {
        });
        if (!"200".equals(msg.getRetCode()))
        {
            throw new RuntimeException(msg.getErrorDesc());
        }
        return msg.getResponseBody();
    }
}
