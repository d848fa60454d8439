package ixrano.platform6.api.sysshirolog.utils;

import ixrano.platform6.api.sysshirolog.impl.IxranoSubject;
import ixrano.platform6.core.properties.PlatformProperties;

import nl.bitwalker.useragentutils.Browser;
import nl.bitwalker.useragentutils.UserAgent;

/**
 * 安全工具
 */
public class SecurityUtil
{
    /** 是否平台管理员（设置 platform.admin.loginName，缺省 admin） */
    public static boolean isAdministrator(String loginName)
    {
        String admin = PlatformProperties.getProperty("platform.admin.loginName");
        return (admin == null ? "admin" : admin).equals(loginName);
    }

    /** 是否使用 IE6/7 登录页（设置 platform.login.fixie） */
    public static boolean fixieBrowser$IE_67()
    {
        return Boolean.parseBoolean(PlatformProperties.getProperty("platform.login.fixie"));
    }

    /** 登录请求是否来自 IE6/7 */
    public static boolean fixie$IE_67FromBrowser(IxranoSubject subject)
    {
        String userAgent = subject.getHttpServletRequest().getHeader("User-Agent");
        Browser browser = userAgent == null ? null : UserAgent.parseUserAgentString(userAgent).getBrowser();
        return browser == Browser.IE6 || browser == Browser.IE7;
    }
}
