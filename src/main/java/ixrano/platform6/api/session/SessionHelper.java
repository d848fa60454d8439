/*
 * Static helpers that read the logged-in user, department, organization and language from the HTTP
 * session, and also give the client IP and application id. Each session read goes through
 * attribute(), which never creates a session and returns null for a null request or an absent
 * session. The no-argument variants use the request bound to the current thread through
 * RequestContextHolder, so outside a request they see null. The language falls back from the
 * session value to the platform property, and then to zh_CN.
 */
package ixrano.platform6.api.session;

import ixrano.platform6.api.session.dto.SecurityUser;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.properties.PlatformProperties;
import ixrano.platform6.core.rest.client.RestClientConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 从会话中取当前登录信息
 */
public class SessionHelper
{
    /** 当前应用（本控制台） */
    public static String getApplicationId()
    {
        return RestClientConfig.systemid;
    }

    public static String getClientIp(HttpServletRequest request)
    {
        // Headers are tried in this order. The first non-empty value that is not "unknown" (in any
        // case) is returned whole, so an X-Forwarded-For list such as "a, b" comes back unsplit.
        for (String header : new String[] {"X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP"})
        {
            String ip = request.getHeader(header);
            if (ip != null && !ip.isEmpty() && !"unknown".equalsIgnoreCase(ip))
            {
                return ip;
            }
        }
        // Without a usable header, the socket peer address is used.
        return request.getRemoteAddr();
    }

    public static SysUser getLoginSysUser(HttpServletRequest request)
    {
        // The cast throws ClassCastException if the session attribute holds some other type.
        return (SysUser) attribute(request, "CURRENT_LOGINUSER");
    }

    public static String getLoginName(HttpServletRequest request)
    {
        SysUser user = getLoginSysUser(request);
        return user == null ? null : user.getLoginName();
    }

    public static String getLoginSysUserId(HttpServletRequest request)
    {
        SysUser user = getLoginSysUser(request);
        return user == null ? null : user.getId();
    }

    public static String getLoginSysUserId()
    {
        return getLoginSysUserId(currentRequest());
    }

    public static SecurityUser getSecurityUser(HttpServletRequest request)
    {
        return (SecurityUser) attribute(request, "CURRENT_LOGINUSER_SECURITY");
    }

    public static SysDept getCurrentDept(HttpServletRequest request)
    {
        return (SysDept) attribute(request, "CURRENT_DEPT");
    }

    public static String getCurrentDeptName(HttpServletRequest request)
    {
        return (String) attribute(request, "CURRENT_DEPT_TL");
    }

    public static String getCurrentOrgIdentity(HttpServletRequest request)
    {
        return (String) attribute(request, "CURRENT_ORG_IDENTITY");
    }

    public static String getCurrentOrgIdentity()
    {
        return getCurrentOrgIdentity(currentRequest());
    }

    public static String getSystemDefaultLanguageCode()
    {
        String code = PlatformProperties.getProperty("platform.default.languageCode");
        // A missing property gives zh_CN, while an empty value is returned as it is.
        return code == null ? "zh_CN" : code;
    }

    public static String getCurrentUserLanguageCode(HttpServletRequest request)
    {
        String code = (String) attribute(request, "CURRENT_LANGUAGE");
        // Uses the session value first, then the system default.
        return code == null ? getSystemDefaultLanguageCode() : code;
    }

    public static String getCurrentLanguageCode()
    {
        return getCurrentUserLanguageCode(currentRequest());
    }

    private static HttpServletRequest currentRequest()
    {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Gives null when no request is bound to this thread, as in a background job. Callers then
        // get null user data and the default language.
        return attributes == null ? null : attributes.getRequest();
    }

    private static Object attribute(HttpServletRequest request, String name)
    {
        // getSession(false) makes sure reading never creates a session.
        HttpSession session = request == null ? null : request.getSession(false);
        return session == null ? null : session.getAttribute(name);
    }
}
