/*
 * Static security helpers with no state of their own: each call reads platform properties, the
 * current Shiro subject or the Redis template from the Spring context at the moment it runs. They
 * cover administrator detection, the IE6/IE7 login page switch, module access checks, prefix-based
 * cache removal and page address normalisation.
 */
package ixrano.platform6.api.sysshirolog.utils;

import ixrano.platform6.api.session.dto.SecurityUser;
import ixrano.platform6.api.sysshirolog.impl.IxranoSubject;
import ixrano.platform6.core.properties.PlatformProperties;
import ixrano.platform6.core.redis.RedisTemplate;
import ixrano.platform6.core.spring.SpringFactory;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import nl.bitwalker.useragentutils.Browser;
import nl.bitwalker.useragentutils.UserAgent;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.subject.Subject;
import org.springframework.data.redis.core.RedisCallback;

/**
 * 安全工具
 */
public class SecurityUtil
{
    /** 是否平台管理员（设置 platform.admin.loginName，缺省 admin） */
    public static boolean isAdministrator(String loginName)
    {
        String admin = PlatformProperties.getProperty("platform.admin.loginName");
        // An unset property falls back to "admin"; equals is called on the configured name, so a
        // null loginName gives false.
        return (admin == null ? "admin" : admin).equals(loginName);
    }

    /** 是否使用 IE6/7 登录页（设置 platform.login.fixie） */
    public static boolean fixieBrowser$IE_67()
    {
        // parseBoolean returns true only for "true" in any letter case, so an unset or misspelled
        // property gives false.
        return Boolean.parseBoolean(PlatformProperties.getProperty("platform.login.fixie"));
    }

    /** 登录请求是否来自 IE6/7 */
    public static boolean fixie$IE_67FromBrowser(IxranoSubject subject)
    {
        String userAgent = subject.getHttpServletRequest().getHeader("User-Agent");
        // A request without a User-Agent header leaves browser null, which matches neither
        // constant and gives false.
        Browser browser = userAgent == null ? null : UserAgent.parseUserAgentString(userAgent).getBrowser();
        return browser == Browser.IE6 || browser == Browser.IE7;
    }

    /** 当前用户可用该模块（管理员或有该地址的权限），否则 UnauthorizedException */
    public static void checkModule(String moduleUrl)
    {
        Subject subject = SecurityUtils.getSubject();
        SecurityUser user = (SecurityUser) subject.getPrincipal();
        // Unauthenticated subjects fail before the principal's login name is read; administrators
        // then pass without any permission check.
        if (!subject.isAuthenticated() || !(isAdministrator(user.getLoginName()) || subject.isPermitted(moduleUrl)))
        {
            throw new UnauthorizedException(moduleUrl);
        }
    }

    /** 删除以 keyPrefix 开头的缓存（Redis 键） */
    public static void deleteCache(String keyPrefix)
    {
        SpringFactory.getBean(RedisTemplate.class).execute((RedisCallback<Void>) connection -> {
            // Redis treats the prefix as part of a glob pattern, so a *, ? or [ inside it widens
            // the match.
            Set<byte[]> keys = connection.keys((keyPrefix + "*").getBytes(StandardCharsets.UTF_8));
            if (keys != null && !keys.isEmpty())
            {
                connection.del(keys.toArray(new byte[0][]));
            }
            return null;
        });
    }

    /** 页面地址去掉查询串和开头的 /，即相对 web 应用根目录的地址 */
    public static String buildSimpleUrl(String pageUrl)
    {
        // Example: " //app/page.jsp?id=3" is cut at the first '?', trimmed, and loses every
        // leading slash, giving "app/page.jsp".
        String url = pageUrl.indexOf('?') > -1 ? pageUrl.substring(0, pageUrl.indexOf('?')) : pageUrl;
        return url.trim().replaceFirst("^/+", "");
    }
}
