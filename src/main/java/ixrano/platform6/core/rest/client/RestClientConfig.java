/*
 * Resolves a back-end service's base URL: getRestHost("sysmenu") reads rest.host.sysmenu, and only
 * if that is unset falls back to rest.host.
 */
package ixrano.platform6.core.rest.client;

import ixrano.platform6.core.properties.PlatformProperties;

/**
 * 后台服务地址：各服务名取设置 rest.host.&lt;name&gt;，没有时取 rest.host
 */
public class RestClientConfig
{
    /** 本控制台的应用 id */
    public static String systemid = "1";

    public static String getRestHost(String serviceName)
    {
        String host = PlatformProperties.getProperty("rest.host." + serviceName);
        return host != null ? host : PlatformProperties.getProperty("rest.host");
    }
}
