/*
 * Builds a map of session-derived values for back-end queries, with one entry for each recognised
 * key.
 */
package ixrano.platform6.api.session;

import ixrano.platform6.api.sysuser.dto.SysDept;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 按键名取会话参数，供后台查询使用
 */
public class SessionParam
{
    public static Map<String, Object> makeSessionParam(HttpServletRequest request, String... keys)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        for (String key : keys)
        {
            // Keys other than the three handled ones are skipped and get no entry. The language
            // entry reads the request bound to the current thread, not the request argument.
            if ("currentLanguageCode".equals(key))
            {
                params.put(key, SessionHelper.getCurrentLanguageCode());
            }
            else if ("systemDefaultLanguageCode".equals(key))
            {
                params.put(key, SessionHelper.getSystemDefaultLanguageCode());
            }
            else if ("currentOrgId".equals(key))
            {
                SysDept dept = SessionHelper.getCurrentDept(request);
                // With no current department, the key is still put, with a null value.
                params.put(key, dept == null ? null : dept.getOrgId());
            }
        }
        return params;
    }
}
